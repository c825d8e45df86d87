/*
 * Keeps the upgrade object as raw JSON so its sign can be checked over that exact text;
 * getUpdateInfo turns it into UpdateInfoResp only when asked.
 */
package com.dradenix.http.upt.bean;

import com.dradenix.mjweather.library.Digest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The upgrade part of the config answer: the version offered as JSON and its sign.
 */
public class UpdateBaseResp {
    public JsonObject upgrade;
    public String sign;

    /**
     * The sign must be the app's digest of the upgrade JSON.
     */
    public boolean checkValid() {
        return upgrade != null && sign != null && sign.equals(Digest.encodeParams(upgrade.toString()));
    }

    /**
     * An empty object {} counts as no update.
     */
    public boolean checkHasUpdate() {
        return upgrade != null && upgrade.size() > 0;
    }

    public UpdateInfoResp getUpdateInfo() {
        if (upgrade == null) {
            return null;
        }
        try {
            // Gson's parse errors are runtime exceptions, so a malformed object yields null just
            // like a missing one.
            return new Gson().fromJson(upgrade, UpdateInfoResp.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
