/*
 * Sends a location query on the LBS host, with the caller's map as parameters, parsed into
 * ServerLocationResp.
 */
package com.dradenix.http.lbs;

import java.util.Map;

public class ServerLocationRequest extends
        LBSBaseRequest<ServerLocationResp> {

    public ServerLocationRequest(Map<String, Object> param) {
        super("location/json/query");
        putMapParams(param);
    }

    /**
     * Only delegates to the base hook, whose body is empty.
     */
    @Override
    public void prepare() {
        super.prepare();
    }

}
