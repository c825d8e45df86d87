/*
 * Records a finished download with the same parameters as StaticDownloadRequest, but sends them to
 * downloadSuccess instead of download.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.requestcore.entity.MJBaseRespResult;

public class StatisticDownloadedRequest extends AppMoji001BaseRequest<MJBaseRespResult> {
    public StatisticDownloadedRequest(int versionCode, String appId, int category, String fromAppId, int mode, int location) {
        super("appstore/downloadSuccess");
        putParam("Location", location);
        putParam("AppId", appId);
        putParam("Category", category);
        putParam("VersionCode", versionCode);
        putParam("Mode", mode);
        putParam("FromAppId", fromAppId);
        addCommonParams();
    }
}
