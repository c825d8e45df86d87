/*
 * Fetches feed points around a location and merges the current user's own recent correction into
 * them before handing them to the callback. requestFeed shows loading and reports errors, while
 * requestFeedSilently updates only on a successful non-empty result and otherwise stays quiet.
 * Both keep the response in feedResp, which refreshFeed copies to re-merge without a new request.
 * Merging marks the user's entry, sets hasMyFeedIn15Minute, refreshes the cached feed and appends
 * the cached own feed when no recent entry by the user is present.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import androidx.annotation.Nullable;

import com.amap.api.maps.model.LatLng;
import com.dradenix.base.MJPresenter;
import com.dradenix.http.rdimg.ShortFeedRequest;
import com.dradenix.http.rdimg.ShortFeedResp;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

class FeedMapPresenter extends MJPresenter<FeedMapPresenter.FeedmapCallback> {
    /**
     * Last accepted response; refreshFeed reads its data, so it needs a prior successful request.
     */
    private ShortFeedResp feedResp;
    private WeatherCorrectModel correctModel;

    FeedMapPresenter(FeedmapCallback callback) {
        super(callback);
        correctModel = new WeatherCorrectModel(AppDelegate.getAppContext());
    }


    @Nullable
    private ShortFeedResp.Data getMyFeedData() {
        // The cached own feed counts only while the model reports a recent correction; otherwise
        // merging sees null.
        if (correctModel.isRecentlyCorrected()) {
            WeatherCorrectModel model = new WeatherCorrectModel(AppDelegate.getAppContext());
            return model.readFeedCache();
        }
        return null;
    }


    /**
     * Changes resp in place and returns the same object.
     */
    private ShortFeedResp mergeMyFeed(ShortFeedResp resp) {
        String userId = new ProcessPrefer().getUserId();
        ShortFeedResp.Data myFeed = getMyFeedData();
        // A null list becomes empty so the loop and the later add both work.
        if (resp.data == null) {
            resp.data = new ArrayList<>();
        }
        for (ShortFeedResp.Data data : resp.data) {
            // The break below stops at the first entry by this user, so only that one is marked
            // and checked.
            if (userId.equals(data.correctUserId)) {
                data.isMyFeedBackData = true;
                // The window is 15 × 60 × 1000 = 900,000 ms; an entry made 10 minutes ago (600,000
                // ms) counts as recent, one from 20 minutes ago does not.
                boolean isCorrectInTime = (System.currentTimeMillis() - data.correctTime) < 15 * 60 * 1000;
                if (isCorrectInTime) {
                    resp.hasMyFeedIn15Minute = true;
                    // When the server returns the same correction as the cached one, the cache is
                    // overwritten with the server copy.
                    if (myFeed != null && myFeed.correctId == data.correctId) {
                        WeatherCorrectModel model = new WeatherCorrectModel(AppDelegate.getAppContext());
                        model.saveFeedCache(data);
                    }
                }
                break;
            }
        }
        // Appends the cached own feed only when no recent entry by the user came back.
        if (!resp.hasMyFeedIn15Minute && myFeed != null) {
            resp.data.add(myFeed);
        }
        return resp;
    }


    @Nullable
    LatLng getHistoryLocation() {
        // Last stored location from the AMap source, or null if none.
        MJLocation location = HistoryLocationHelper.getHistoryLocation(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION);
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            return null;
        }
    }

    void reset() {
    }

    void requestFeed(LatLng location, double radius) {
        callback.showLoading();
        // The radius is truncated to int, so 1500.9 is sent as 1500.
        ShortFeedRequest request = new ShortFeedRequest((int) radius, location.latitude, location.longitude);
        request.execute(new MJHttpCallback<ShortFeedResp>() {
            @Override
            protected void onSuccess(ShortFeedResp value) {
                if (value == null || !value.OK()) {
                    callback.showError();
                } else {
                    feedResp = value;
                    // Merged in place, so feedResp and the shown response are the same merged
                    // object.
                    mergeMyFeed(value);
                    callback.showFeedData(value);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.debug("FeedMapPresenter", "onFailed: " + e);
                MJLogger.e("FeedMapPresenter", e);
                callback.showError();
            }
        });
    }

    void requestFeedSilently(LatLng location, double radius) {
        ShortFeedRequest request = new ShortFeedRequest((int) radius, location.latitude, location.longitude);
        request.execute(new MJHttpCallback<ShortFeedResp>() {
            @Override
            protected void onSuccess(ShortFeedResp value) {
                if (value != null && value.OK()) {
                    List<ShortFeedResp.Data> feedList = value.data;
                    if (feedList != null && !feedList.isEmpty()) {//静默请求如果有数据则更新
                        feedResp = value;
                        mergeMyFeed(value);
                        callback.showFeedData(value);
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {

            }
        });
    }

    /**
     * Copies the list into a new response, so the merge adds to the copy's list rather than
     * feedResp's, and the recent flag starts unset on the copy.
     */
    void refreshFeed(ShortFeedResp.Data data) {
        ShortFeedResp copy = new ShortFeedResp();
        List<ShortFeedResp.Data> datas = new ArrayList<>();
        datas.addAll(feedResp.data);
        copy.data = datas;
        callback.showFeedData(mergeMyFeed(copy));
    }

    public interface FeedmapCallback extends MJPresenter.ICallback {
        void showFeedData(ShortFeedResp resp);

        void showLoading();

        void showError();
    }
}
