/*
 * Sends the caller's JSON as parameters to ad/data/print on the v1 log host.
 */
package com.dradenix.http.log;

import org.json.JSONObject;

public class MojiAdStatisticsRequest extends LogBaseRequest {

    public MojiAdStatisticsRequest(JSONObject json) {
        super("ad/data/print");
        putJsonParams(json);
    }

}
