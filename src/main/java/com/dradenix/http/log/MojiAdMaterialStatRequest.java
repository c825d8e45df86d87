/*
 * Sends the caller's JSON as parameters to ad/data2/print on the v2 log host.
 */
package com.dradenix.http.log;

import org.json.JSONObject;

public class MojiAdMaterialStatRequest extends MojiAdMatStatBaseRequest {

    public MojiAdMaterialStatRequest(JSONObject json) {
        super("ad/data2/print");
        putJsonParams(json);
    }

}
