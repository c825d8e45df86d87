/*
 * Pages through a user's topics, building each request as a string map and gathering the results
 * in topicList, which goes to the view whole after each successful load. The cursor, the loading
 * flag and the reachedEnd flag persist between calls. A refresh resets the cursor and the end flag
 * before sending and clears the list once its reply succeeds.
 */
package com.dradenix.user.homepage.presenter;

import com.dradenix.http.mqn.GetMyTopicRequest;
import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;

import java.util.ArrayList;
import java.util.HashMap;

public class UserTopicPresenter extends BasePresenter<UserTopicPresenter.UserTopicCallBack> {

    private String pageCursor;
    private int pageLength = 20;
    private long userId;
    private boolean loading;
    private boolean reachedEnd;
    private ArrayList<TopicList.Topic> topicList = new ArrayList<>();

    /**
     * userId is sent as given in sns_id; there is no mapping of the logged-in user's id to 0 as in
     * the photo and dynamic presenters.
     */
    public UserTopicPresenter(UserTopicCallBack callback, long userId) {
        super(callback);
        this.userId = userId;
    }

    /**
     * Builds the query for one page. For example, userId 42 on refresh gives sns_id "42",
     * page_length "20", type "1", page_cursor null and page_past "0". A follow-up call sends the
     * stored cursor and page_past "1".
     */
    private HashMap<String, String> buildRequestParams(boolean isRefresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sns_id", String.valueOf(userId));
        params.put("page_length", String.valueOf(pageLength));
        params.put("type", "1");
        params.put("page_cursor", pageCursor);
        params.put("page_past", isRefresh ? "0" : "1");
        return params;
    }

    public void loadTopics(final boolean refresh) {
        if (refresh) {
            pageCursor = null;
            reachedEnd = false;
        }
        //有更多数据并没有正在请求时才进行请求
        if (!reachedEnd && !loading) {
            loading = true;
            new GetMyTopicRequest(buildRequestParams(refresh)).execute(new MJBaseHttpCallback<TopicList>() {
                @Override
                protected void onSuccess(TopicList result) {
                    // Cleared before the isDestroyed check, so a reply that is thrown away still
                    // lets later loads run.
                    loading = false;
                    if (isDestroyed()) {
                        return;
                    }
                    if (result != null && result.OK()) {
                        pageCursor = result.page_cursor;
                        if (refresh) {
                            topicList.clear();
                        }
                        if (result.topic_list != null) {
                            topicList.addAll(result.topic_list);
                        }
                        callback.fillTopicList(topicList, refresh);
                        callback.onLoadResult(true, refresh);
                        // has_more is numeric here: only 0 ends paging, and any other value keeps
                        // it open until a refresh or a later reply of 0.
                        if (result.has_more == 0) {
                            reachedEnd = true;
                            callback.noMoreData(true);
                        } else {
                            callback.noMoreData(false);
                        }
                    } else {
                        callback.onLoadResult(false, refresh);
                    }
                }

                @Override
                protected void onFailed(MJException e) {
                    loading = false;
                    if (isDestroyed()) {
                        return;
                    }
                    callback.onLoadResult(false, refresh);
                }
            });
        }
    }

    public interface UserTopicCallBack extends ICallback {
        void fillTopicList(ArrayList<TopicList.Topic> result, boolean isRefresh);

        void onLoadResult(boolean success, boolean isRefresh);

        void noMoreData(boolean noMoreData);
    }

}
