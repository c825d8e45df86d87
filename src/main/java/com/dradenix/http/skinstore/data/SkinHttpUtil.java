/*
 * Builds the store's shared query text from the saved skin version; all three methods return the
 * same string.
 */
package com.dradenix.http.skinstore.data;

import com.dradenix.skinshop.preference.SkinShopPref;

/**
 * Query strings that the skin store requests share.
 */
public class SkinHttpUtil {

    public static String getUrlParams() {
        // The version is read on every call, so a change shows up in the next request.
        return "Platform=1&Version=" + SkinShopPref.getInstance().getSkinVersion();
    }

    public static String getPaySkinListQuery() {
        return getUrlParams();
    }

    public static String getApplyValidQuery() {
        return getUrlParams();
    }
}
