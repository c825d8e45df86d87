/*
 * Builds the upgrade-check request to a fixed host; the boolean flags go out as 1 or 0, and the
 * answer parses into DynamicConfigResp.
 */
package com.dradenix.http.upt;

import com.dradenix.http.upt.bean.DynamicConfigResp;
import com.dradenix.requestcore.MJToEntityRequest;

import org.json.JSONException;

/**
 * Asks for the start config; with checkUpdate it asks for a newer version too.
 */
public class UpgradeRequest extends MJToEntityRequest<DynamicConfigResp> {

    /**
     * Declares JSONException, so every caller must catch it or pass it on.
     */
    public UpgradeRequest(boolean isWifi, int networkType, boolean silent, boolean withConfig, String sceneId)
            throws JSONException {
        super("https://upt.api.weather.example/json/upgrade/check");
        addParam("wifi", isWifi ? 1 : 0);
        addParam("network_type", networkType);
        addParam("silent", silent ? 1 : 0);
        addParam("config", withConfig ? 1 : 0);
        addParam("scene_id", sceneId);
    }
}
