/*
 * Requests the running page for one city id from the aidx host, parsed into RunResp.
 */
package com.dradenix.http.index;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class RunIndexRequest extends MJToEntityRequest<RunResp> {
    public RunIndexRequest(int cityId) {
        super("https://aidx.api.weather-service.example/json/running/get_running_page");
        addKeyValue("cityId", cityId);
    }

    /**
     * Overriding method() sends this request as POST_JSON built with a new
     * DefaultEncryptParamImpl, in place of the base's method.
     */
    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
