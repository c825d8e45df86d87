/*
 * Sends a ready-built delete path with its query.
 */
package com.dradenix.http.skinstore;

/**
 * Deletes a comment; the path carries its query.
 */
public class SkinCommentDeleteRequest extends SkinStoreBaseRequest {

    public SkinCommentDeleteRequest(String path) {
        super(path);
    }
}
