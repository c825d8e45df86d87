/*
 * Fetches the detail of one app by its id and location, with the common parameters added last.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.http.appmoji001.data.AppDetailInfoResult;

/**
 * 获取app详情信息
 */
public class GetDetailRequest extends AppMoji001BaseRequest<AppDetailInfoResult> {

    public GetDetailRequest(String appId, int location) {
        super("appstore/getappdetail");
        putParam("Location", location);
        putParam("AppId", appId);
        addCommonParams();


    }

}
