/*
 * Sends a ready-built comment path with its query.
 */
package com.dradenix.http.skinstore;

/**
 * Sends a comment; the path carries its query.
 */
public class SkinCommentSendGetRequest extends SkinStoreBaseRequest {

    public SkinCommentSendGetRequest(String path) {
        super(path);
    }
}
