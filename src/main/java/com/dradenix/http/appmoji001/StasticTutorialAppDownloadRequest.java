/*
 * Reports that a tutorial app download has started. It sends the app id, channel id and location
 * to the bind service path, then the common parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.requestcore.entity.MJBaseRespBare;

public class StasticTutorialAppDownloadRequest extends AppMoji001BaseRequest<MJBaseRespBare> {
    public StasticTutorialAppDownloadRequest(String appId, int channelId, int location) {
        super("appbind/application/downLoadApplication.do");
        putParam("Location", location);
        putParam("id", appId);
        putParam("channelId", channelId);
        addCommonParams();
    }
}
