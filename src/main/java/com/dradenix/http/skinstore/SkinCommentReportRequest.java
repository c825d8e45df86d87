/*
 * Sends a ready-built report path with its query.
 */
package com.dradenix.http.skinstore;

/**
 * Reports a comment; the path carries its query.
 */
public class SkinCommentReportRequest extends SkinStoreBaseRequest {

    public SkinCommentReportRequest(String path) {
        super(path);
    }
}
