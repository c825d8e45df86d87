/*
 * Loads pages of live reports for one storm and carries a server-issued cursor from one request to
 * the next. Every result call passes isLoadMore back, so the view can tell a refresh from an
 * append.
 */
package com.dradenix.mjweather.typhoon.presenter;

import android.text.TextUtils;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.api.TyphoonLiveListRequest;
import com.dradenix.http.api.entity.TyphoonLiveCard;
import com.dradenix.http.api.entity.TyphoonLiveList;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.DeviceTool;

import java.util.List;

public class TyphoonLivePresenter extends MJPresenter<TyphoonLivePresenter.TyphoonLiveCallBack> {
    /**
     * Static, so every instance shares one cursor and it outlives any single screen. Each request
     * sends its current value, and each successful response overwrites it with page_cursor.
     */
    public static String pageCursor = "";

    public TyphoonLivePresenter(TyphoonLiveCallBack callback) {
        super(callback);
    }

    public void loadLiveList(String typhoonId, final boolean isLoadMore) {
        if (TextUtils.isEmpty(typhoonId)) {
            // An empty id sends no request and reports a null list flagged as load-more.
            callback.onLiveListLoaded(null, true);
            return;
        }

        if (DeviceTool.isConnected()) {
            // A fresh load passes 1 as the second argument and a load-more passes 0.
            TyphoonLiveListRequest request = new TyphoonLiveListRequest(typhoonId, !isLoadMore ? 1 : 0, 20, pageCursor);
            request.enqueue(new MJBaseHttpCallback<TyphoonLiveList>() {
                @Override
                protected void onSuccess(TyphoonLiveList typhoonLiveList) {
                    // Precondition: onSuccess must receive a non-null body, because its fields are
                    // read directly.
                    pageCursor = typhoonLiveList.page_cursor;
                    callback.onLiveListLoaded(typhoonLiveList.live_list, isLoadMore);
                }

                @Override
                protected void onFailed(MJException e) {
                    callback.onLiveListFailed(isLoadMore);
                }
            });
        } else {
            callback.onLiveNetworkError(isLoadMore);
        }
    }

    public interface TyphoonLiveCallBack extends MJPresenter.ICallback {
        void onLiveListLoaded(List<TyphoonLiveCard> liveList, boolean isLoadMore);

        void onLiveListFailed(boolean isLoadMore);

        void onLiveNetworkError(boolean isLoadMore);
    }
}
