/*
 * Loads snow detail data over HTTP and hands it to a LoadSnowDataCallBack. loadDetail and
 * requestDetail each keep their own request slot, and each cancels the previous request in that
 * slot before starting a new one. A static response cache and static coordinates are shared by all
 * instances. loadSnowData either replays the cache or goes through requestDetail, and release
 * clears both the cache and the coordinates.
 */
package com.dradenix.mjsnowmodule;

import com.dradenix.http.snow.SnowDetailRequest;
import com.dradenix.http.snow.bean.SnowDetailResp;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

public class ShortSnowDataModel {
    private SnowDetailRequest loadRequest;
    private SnowDetailRequest fallbackRequest;
    /**
     * Static, so every instance sees it; only the first successful loadDetail after a clear sets
     * it, and it is null until then.
     */
    private static SnowDetailResp cachedDetail;
    public static double latitude;
    public static double longitude;

    public interface LoadSnowDataCallBack {
        void onDetailLoaded(SnowDetailResp detail);
        void onDetailFailed(MJException e);
    }

    public static void resetLocation() {
        latitude = 0;
        longitude = 0;
    }

    /**
     * Uses fallbackRequest rather than loadRequest, so it never cancels a loadDetail in flight and
     * never writes the cache.
     */
    private void requestDetail(int cityId, double tempLatitude, double tempLongitude, int force, final LoadSnowDataCallBack callback) {
        if (fallbackRequest != null) {
            fallbackRequest.cancel();
        }

        fallbackRequest = new SnowDetailRequest(cityId, tempLatitude, tempLongitude, force);
        fallbackRequest.execute(new MJHttpCallback<SnowDetailResp>() {
            @Override
            protected void onSuccess(SnowDetailResp detail) {
                callback.onDetailLoaded(detail);
            }

            @Override
            protected void onFailed(MJException e) {
                // Failures whose message contains "Canceled" are dropped without calling back; any
                // other failure goes to onDetailFailed.
                if (e.getMessage().contains("Canceled")) return;
                callback.onDetailFailed(e);
            }
        });
    }

    public static void setLocation(double tempLatitude, double tempLongitude) {
        latitude = tempLatitude;
        longitude = tempLongitude;
    }

    /**
     * Cancels a pending loadDetail request; its callback is not called.
     */
    public void cancelLoad() {
        if (loadRequest != null) {
            loadRequest.cancel();
            loadRequest = null;
        }
    }

    /**
     * Drops the shared cache and coordinates when the snow map is left.
     */
    public static void release() {
        cachedDetail = null;
        resetLocation();
    }

    public void clearCache() {
        cachedDetail = null;
    }

    public void loadDetail(int cityId, double tempLatitude, double tempLongitude, int force, final LoadSnowDataCallBack callback) {
        if (loadRequest != null) {
            loadRequest.cancel();
        }
        loadRequest = new SnowDetailRequest(cityId, tempLatitude, tempLongitude, force);
        loadRequest.execute(new MJHttpCallback<SnowDetailResp>() {
            @Override
            protected void onSuccess(SnowDetailResp detail) {
                // Keeps only the first response: later successes still reach the callback but do
                // not replace the cache until release or clearCache resets it.
                if (cachedDetail == null) {
                    cachedDetail = detail;
                }
                callback.onDetailLoaded(detail);
            }

            @Override
            protected void onFailed(MJException e) {
                if (e.getMessage().contains("Canceled")) return;
                callback.onDetailFailed(e);
            }
        });
    }

    public void loadSnowData(double tempLatitude, double tempLongitude, final LoadSnowDataCallBack callback, boolean useCache) {
        if (useCache) {
            // Calls back synchronously with whatever is cached, which is null if no loadDetail has
            // succeeded since the last clear.
            callback.onDetailLoaded(cachedDetail);
        } else {
            // Fixed arguments: city id 1 and force 0.
            requestDetail(1, tempLatitude, tempLongitude, 0, callback);
        }
    }
}
