/*
 * Requests an author's other skins by the author's id and type.
 */
package com.dradenix.http.skinstore;

/**
 * The other skins of an author.
 */
public class SKinAuthorCraftsRequest extends SkinStoreBaseRequest {

    public SKinAuthorCraftsRequest(long authorId, long authorType) {
        super("skin/AuthorCrafts");
        addKeyValue("AuthorID", authorId);
        addKeyValue("AuthorType", authorType);
    }
}
