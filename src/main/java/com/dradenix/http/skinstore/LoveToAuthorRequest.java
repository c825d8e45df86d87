/*
 * Sends a like for an author, with name and id.
 */
package com.dradenix.http.skinstore;

/**
 * A like for an author.
 */
public class LoveToAuthorRequest extends SkinStoreBaseRequest {

    public LoveToAuthorRequest(String authorName, int authorId) {
        super("skin/LoveToAuthor");
        addKeyValue("AuthorName", authorName);
        addKeyValue("AuthorID", authorId);
    }
}
