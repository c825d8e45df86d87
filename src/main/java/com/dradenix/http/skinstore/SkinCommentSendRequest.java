/*
 * Sends a ready-built reply path with its query.
 */
package com.dradenix.http.skinstore;

/**
 * Sends a reply; the path carries its query.
 */
public class SkinCommentSendRequest extends SkinStoreBaseRequest {

    public SkinCommentSendRequest(String path) {
        super(path);
    }
}
