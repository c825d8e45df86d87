/*
 * Singleton that sends ad behaviour stats over the ad socket. reportFeedClick wraps a feed click
 * in an AdRequest builder with the POS_FEED_CLICK position and hands it to reportStat. reportStat
 * submits any builder that has at least one position through AdSocketManager.requestAdDefault.
 * Success and error responses are only logged, and nothing is returned to the caller.
 */
package com.dradenix.mjad.statistics;

import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.base.network.socket.AdSocketManager;
import com.dradenix.mjad.common.data.AdParamsFactory;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.tool.log.MJLogger;

public class StatReportManager {

    private StatReportManager() {

    }

    /**
     * Initialization-on-demand holder: INSTANCE is created when getInstance first touches this
     * class, and class initialization guarantees a single instance without explicit locking.
     */
    private static class StatReportManagerHolder {
        private static StatReportManager INSTANCE = new StatReportManager();
    }

    public static StatReportManager getInstance() {
        return StatReportManagerHolder.INSTANCE;
    }


    /**
     * 信息流点击上报
     * @param pos   第几个数据
     */
    public void reportFeedClick(String source, int pos, boolean isVideo) {
        // A null or empty source sends nothing, because the click URL is the only content the
        // report carries.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        AdCommonInterface.AdRequest.Builder builder = AdCommonInterface.AdRequest.newBuilder();
        builder.setType(AdCommonInterface.AdType.OTHERS_TYPE);
        // This position makes getPositionCount() at least 1, which reportStat requires before it
        // sends.
        builder.addPosition(AdCommonInterface.AdPosition.POS_FEED_CLICK);

        AdCommonInterface.FeedClick.Builder feedClick = AdCommonInterface.FeedClick.newBuilder();
        AdCommonInterface.Action.Builder action = AdCommonInterface.Action.newBuilder();
        action.setActionType(AdCommonInterface.ActionType.content_click);

        action.setUrl(source);

        // isVideo chooses the content type: true gives video, false gives text.
        if (isVideo) {
            action.setContentType(AdCommonInterface.ContentType.video);
        } else {
            action.setContentType(AdCommonInterface.ContentType.text);
        }

        // pos is the clicked item's index in the feed and travels as the position id.
        feedClick.setPositionId(pos);
        feedClick.setAction(action);
        feedClick.setManufacturer(AdParamsFactory.getManufacturer());

        builder.setFeedClick(feedClick);
        reportStat(builder);
    }

    /**
     * 上报行为
     */
    public void reportStat(AdCommonInterface.AdRequest.Builder builder) {

        MJLogger.debug("StatReportManager", "reportStat is run" );
        // A null builder, or one with no positions, is dropped without any callback or log beyond
        // the line above.
        if (builder != null && builder.getPositionCount() > 0) {
            AdSocketManager.getInstance().requestAdDefault(builder, new AdRequestCallback() {
                @Override
                public void onError(ERROR_CODE error) {
                    MJLogger.debug("StatReportManager", "请求失败了。   " + requestKey);
                }

                @Override
                public void onResponse(AdCommonInterface.AdResponse response) {
                    MJLogger.debug("StatReportManager", "请求成功了。   " + requestKey);
                }

                // Only onError and onResponse log anything; these two overrides do nothing.
                @Override
                public void onResult(Object response, String requestKey) {

                }

                @Override
                public void onFailure(ERROR_CODE error, String requestKey) {

                }
            });
        }
    }
}
