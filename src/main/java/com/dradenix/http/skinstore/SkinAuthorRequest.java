/*
 * Requests one page of skin authors, with page number and size.
 */
package com.dradenix.http.skinstore;

/**
 * One page of the skin authors.
 */
public class SkinAuthorRequest extends SkinStoreBaseRequest {

    public SkinAuthorRequest(int page, int pageSize) {
        super("skin/SkinAuthorList");
        addKeyValue("PageNo", page);
        addKeyValue("PageSize", pageSize);
    }
}
