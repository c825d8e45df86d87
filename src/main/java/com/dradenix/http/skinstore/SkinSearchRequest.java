/*
 * Searches skins by name one page at a time; width and height go out as Width and Height beside
 * the page keys.
 */
package com.dradenix.http.skinstore;

/**
 * Skins whose name holds the search word.
 */
public class SkinSearchRequest extends SkinStoreBaseRequest {

    public SkinSearchRequest(int pageIndex, int pageOffset, String searchName, int width, int height) {
        super("skin/SkinSearch");
        addKeyValue("PageNo", pageIndex);
        addKeyValue("PageSize", pageOffset);
        addKeyValue("SkinName", searchName);
        addKeyValue("Width", width);
        addKeyValue("Height", height);
    }
}
