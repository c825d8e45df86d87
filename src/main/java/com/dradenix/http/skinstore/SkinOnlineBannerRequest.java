/*
 * Requests the banner, with no parameters at all.
 */
package com.dradenix.http.skinstore;

/**
 * The banner of the online skin list.
 */
public class SkinOnlineBannerRequest extends SkinStoreBaseRequest {

    public SkinOnlineBannerRequest() {
        super("skin/SkinBanner");

    }
}
