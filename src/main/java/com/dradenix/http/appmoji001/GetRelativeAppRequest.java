/*
 * Fetches the apps related to one app, with pkg sent as AppId, together with the location and the
 * common parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.http.appmoji001.data.AppInfoResult;

/**
 * 获取相关app列表
 */
public class GetRelativeAppRequest extends AppMoji001BaseRequest<AppInfoResult> {

    public GetRelativeAppRequest(String pkg, int location) {
        super("appstore/getrevapps");
        putParam("Location", location);
        putParam("AppId", pkg);
        addCommonParams();
    }
}
