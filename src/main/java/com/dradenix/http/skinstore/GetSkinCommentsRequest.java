/*
 * Requests one page of a skin's comments; page number and size are sent as the strings given,
 * unchecked.
 */
package com.dradenix.http.skinstore;

/**
 * One page of the comments of a skin.
 */
public class GetSkinCommentsRequest extends SkinStoreBaseRequest {

    public GetSkinCommentsRequest(String skinId, String pageNumber, String pageSize) {
        super("skin/SkinVoteList");
        addKeyValue("SkinID", skinId);
        addKeyValue("PageNo", pageNumber);
        addKeyValue("PageSize", pageSize);
    }
}
