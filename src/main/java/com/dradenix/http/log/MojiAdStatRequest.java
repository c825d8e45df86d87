/*
 * Sends a JSON body as parameters to the stat path of the given ad host, and logs the host and
 * body at debug level.
 */
package com.dradenix.http.log;

import com.dradenix.tool.log.MJLogger;

import org.json.JSONObject;

public class MojiAdStatRequest extends MojiAdStatBaseRequest {

    public MojiAdStatRequest(String adHost, JSONObject body) {
        super(adHost);
        putJsonParams(body);
        // body must not be null, since this log line calls body.toString().
        MJLogger.logDebug("MojiAdStatRequest", "adhost:" + adHost + "  params- >" + body.toString());
    }

}
