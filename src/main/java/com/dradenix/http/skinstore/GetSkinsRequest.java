/*
 * Fetches a caller-built store path as is.
 */
package com.dradenix.http.skinstore;

/**
 * Skin list of a ready-built store path (category, rank, hottest, author).
 */
public class GetSkinsRequest extends SkinStoreBaseRequest {

    public GetSkinsRequest(String path) {
        super(path);
    }
}
