/*
 * Builds the permission lookup for one web page's app id; the answer is parsed into
 * JsPermissionReturnData.
 */
package com.dradenix.http.h5;

import com.dradenix.requestcore.MJToEntityRequest;

/**
 * Asks which JS bridge functions the page with this app id may call.
 */
public class PermisionRequest extends MJToEntityRequest<JsPermissionReturnData> {

    public PermisionRequest(String appId) {
        super("https://h5.api.weather.example/json/permission/get");
        addParam("app_id", appId);
    }
}
