/*
 * Records an app download by sending the version code, app id, category, mode and the app it came
 * from, along with the location and the common parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.requestcore.entity.MJBaseRespResult;

public class StaticDownloadRequest extends AppMoji001BaseRequest<MJBaseRespResult> {
    public StaticDownloadRequest(int versionCode, String appId, int category, String fromAppId, int mode, int location) {
        super("appstore/download");
        putParam("Location", location);
        putParam("Category", category);
        putParam("AppId", appId);
        putParam("VersionCode", versionCode);
        putParam("Mode", mode);
        putParam("FromAppId", fromAppId);
        addCommonParams();
    }
}
