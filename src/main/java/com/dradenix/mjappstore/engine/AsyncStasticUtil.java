/*
 * Sends statistics requests for banner clicks, picture clicks, download starts and finished
 * downloads. Each method builds the matching request from its arguments plus the current city id
 * from MJAreaManager, then calls execute with a null argument and returns nothing to the caller.
 */
package com.dradenix.mjappstore.engine;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.appmoji001.StaticBannerClickRequest;
import com.dradenix.http.appmoji001.StaticDownloadRequest;
import com.dradenix.http.appmoji001.StatisticDownloadedRequest;
import com.dradenix.http.appmoji001.StatisticPictureClickRequest;

public class AsyncStasticUtil {
    public static void sendBannerClick(String msgid, String linkurl, int type, int position) {
        new StaticBannerClickRequest(msgid, linkurl, type, position,
                MJAreaManager.getCurrentCityId()).execute(null);
    }
    
    /**
     * Download reports take a numeric message id and a package name, while click reports take a
     * string id and a link.
     */
    public static void sendDownload(int msgid, String name, int type, String pkg, int position) {
        new StaticDownloadRequest(msgid, name, type, pkg, position, MJAreaManager.getCurrentCityId()).execute(null);
    }
    
    public static void sendDownloaded(int msgid, String name, int type, String pkg, int position) {
        new StatisticDownloadedRequest(msgid, name, type, pkg, position, MJAreaManager.getCurrentCityId()).execute(null);
    }

    public static void sendPictureClick(String msgid, String linkurl, int type, int position) {
        new StatisticPictureClickRequest(msgid, linkurl, type, position,
                MJAreaManager.getCurrentCityId()).execute(null);
    }
}
