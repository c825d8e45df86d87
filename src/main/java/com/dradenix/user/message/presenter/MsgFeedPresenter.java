/*
 * Loads feed messages page by page for a FeedMsgCallBack view. loadFeed sends only the saved page
 * cursor. On an OK response it stores the next cursor and replaces the list on refresh or appends
 * to it otherwise. It then passes the whole list, the completion result and the end-of-data flag
 * to the callback in that order. A loading flag drops calls made while a request is running.
 */
package com.dradenix.user.message.presenter;

import android.text.TextUtils;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.message.MsgFeedRequest;
import com.dradenix.http.message.bean.FeedMsgResp;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;

/**
 * @Description 动态消息presenter
 */
public class MsgFeedPresenter extends MJPresenter<MsgFeedPresenter.FeedMsgCallBack> {

    /**
     * Accumulated feed across pages; the same list object goes to fillMsgToList on each success.
     */
    private ArrayList<FeedMsgResp.FeedMsg> feeds = new ArrayList<>();
    private String pageCursor;
    private boolean loading = false;
    private int pageSize = 10;

    public MsgFeedPresenter(FeedMsgCallBack callback) {
        super(callback);
    }

    public void loadFeed(final boolean isRefresh) {
        if (isRefresh) {
            pageCursor = null;
        }
        // Only one request at a time; a call during a load is ignored, including a refresh.
        if (loading) return;
        loading = true;
        new MsgFeedRequest(pageCursor).execute(new MJBaseHttpCallback<FeedMsgResp>() {
            @Override
            protected void onSuccess(FeedMsgResp feedMsgResp) {
                loading = false;
                if (feedMsgResp != null && feedMsgResp.OK()) {
                    pageCursor = feedMsgResp.page_cursor;
                    // A refresh clears only after success, so a failed refresh leaves the old
                    // items in place.
                    if (isRefresh) {
                        feeds.clear();
                    }
                    if (feedMsgResp.feed_list != null) {
                        feeds.addAll(feedMsgResp.feed_list);
                    }
                    callback.fillMsgToList(feeds);
                    callback.onLoadComplete(true, isRefresh);
                    // pageSize is not sent with this request and serves only as the threshold: 10
                    // or more returned items keeps loading more enabled.
                    if (feedMsgResp.feed_list != null && feedMsgResp.feed_list.size() >= pageSize) {
                        callback.noMoreData(false);
                    } else {
                        callback.noMoreData(true);
                    }
                } else {
                    if (feedMsgResp != null) {
                        ToastTool.showMessage(feedMsgResp.getDesc());
                    }
                    // A not-OK or null response is reported as a failure with no exception, so
                    // only the server description, if any, is shown.
                    onFailed(null);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                callback.onLoadComplete(false, isRefresh);
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    ToastTool.showMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * On success the view gets fillMsgToList, then onLoadComplete(true, refresh), then noMoreData;
     * on failure it gets only onLoadComplete(false, refresh).
     */
    public interface FeedMsgCallBack extends MJPresenter.ICallback {
        void fillMsgToList(ArrayList<FeedMsgResp.FeedMsg> list);

        void onLoadComplete(boolean succeed, boolean refresh);

        void noMoreData(boolean noMore);
    }
}
