/*
 * Fetches the article list of a feed subject and reports one of three outcomes to the callback: a
 * non-empty list, null when there is no usable data, or a failure. Connectivity is checked first;
 * when offline, no request is sent and only netWorkError fires.
 */
package com.dradenix.mjweather.typhoon.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.fdsapi.FeedSubjectRequest;
import com.dradenix.http.fdsapi.entity.FeedSubjectDetail;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.List;

public class TyphoonFeedsPresenterNew extends MJPresenter<TyphoonFeedsPresenterNew.TyphoonFeedsCallBack> {
    public TyphoonFeedsPresenterNew(TyphoonFeedsCallBack callback) {
        super(callback);
    }

    /**
     * A null body, a nonzero code, and a null or empty feed_list all collapse into
     * onFeedsLoaded(null), so the view must read null as "nothing to show". onFeedsFailed is
     * reserved for failures reported through onFailed.
     */
    public void loadFeeds(int subJectId) {
        if (DeviceTool.isConnected()) {
            FeedSubjectRequest request = new FeedSubjectRequest(subJectId);
            request.enqueue(new MJBaseHttpCallback<FeedSubjectDetail>() {
                @Override
                protected void onSuccess(FeedSubjectDetail feedSubjectDetail) {
                    if (feedSubjectDetail != null && feedSubjectDetail.getCode() == 0) {
                        ArrayList<FeedSubjectDetail.Article> articles = feedSubjectDetail.feed_list;
                        if (articles == null || articles.isEmpty()) {
                            callback.onFeedsLoaded(null);
                        } else {
                            callback.onFeedsLoaded(articles);
                        }
                    } else {
                        callback.onFeedsLoaded(null);
                    }
                }

                @Override
                protected void onFailed(MJException e) {
                    callback.onFeedsFailed();
                }
            });
        } else {
            callback.netWorkError();
        }
    }

    public interface TyphoonFeedsCallBack extends MJPresenter.ICallback {
        void onFeedsLoaded(List<FeedSubjectDetail.Article> feedList);

        void onFeedsFailed();

        void netWorkError();
    }
}
