/*
 * Reports that a tutorial app download has finished; it differs from the download-start report
 * only in its path.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.requestcore.entity.MJBaseRespBare;

public class StasticTutorialAppDownloadedRequest extends AppMoji001BaseRequest<MJBaseRespBare> {
    public StasticTutorialAppDownloadedRequest(String appId, int channelId, int location) {
        super("appbind/application/downLoadCompleteApplication.do");
        putParam("Location", location);
        putParam("id", appId);
        putParam("channelId", channelId);
        addCommonParams();
    }
}
