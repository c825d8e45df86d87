/*
 * Loads a user's follow list or fan list, either their own or another user's, in cursor-based
 * pages of 20. Pages are collected in items, and the whole list is pushed to the callback after
 * each success. loading and noMore gate new requests, and a refresh resets the cursor and noMore
 * before that gate is checked. Responses that arrive after the presenter is destroyed only clear
 * loading and never touch the callback.
 */
package com.dradenix.user.homepage.presenter;

import com.dradenix.http.mqn.entity.FansList;
import com.dradenix.http.ugc.GetAttentionListRequest;
import com.dradenix.http.ugc.GetFansRequest;
import com.dradenix.http.ugc.GetOtherAttentionListRequest;
import com.dradenix.http.ugc.GetOtherFansRequest;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJToEntityRequest;

import java.util.ArrayList;

/**
 * 关注列表，粉丝列表逻辑代码
 * 类型：
 * 1. 查看自己的关注列表
 * 2. 查看自己的粉丝列表
 * 3. 查看别人的关注列表
 * 4. 查看别人的粉丝列表
 */
public class AttentionPresenter extends BasePresenter<AttentionPresenter.AttentionListCallBack> {
    /**
     * Cursor the server returned with the last page; it is null before the first page and after a
     * refresh.
     */
    private String pageCursor;
    private long userId;
    /**
     * While true, any further loadData call is ignored, refreshes included, until the pending
     * response arrives.
     */
    private boolean loading;
    /**
     * Set when a page comes back short, and cleared only by a refresh.
     */
    private boolean noMore;
    /**
     * Pages are appended here; the list is cleared only when a refresh succeeds.
     */
    private ArrayList<FansList.Item> items = new ArrayList<>();


    public AttentionPresenter(AttentionListCallBack callBack, long userId) {
        super(callBack);
        this.userId = userId;
    }

    public void loadData(int type, final boolean refresh) {
        // The reset happens before the gate so a refresh gets past noMore. A request that is still
        // in flight blocks it all the same.
        if (refresh) {
            pageCursor = null;
            noMore = false;
        }

        if (loading || noMore) {
            return;
        }
        loading = true;
        MJToEntityRequest<FansList> request = null;
        switch (type) {
            case 1:
                // Types 1 to 4 only change which request class is used. All four send the same
                // cursor, page size of 20, user id as a string and refresh flag.
                request = new GetAttentionListRequest(pageCursor, 20, String.valueOf(userId), refresh);
                break;
            case 2:
                request = new GetFansRequest(pageCursor, 20, String.valueOf(userId), refresh);
                break;
            case 3:
                request = new GetOtherAttentionListRequest(pageCursor, 20, String.valueOf(userId), refresh);
                break;
            case 4:
                request = new GetOtherFansRequest(pageCursor, 20, String.valueOf(userId), refresh);
                break;
            default:
                break;
        }
        if (request == null) {
            return;
        }
        request.enqueue(new MJBaseHttpCallback<FansList>() {
            @Override
            protected void onSuccess(FansList fansList) {
                // loading is cleared before the destroyed check, so the flag never stays set when
                // the view is gone.
                loading = false;
                if (isDestroyed()) return;
                if (fansList != null && fansList.OK()) {
                    // The cursor moves forward only on an OK response; a failed page is asked for
                    // again with the old cursor.
                    pageCursor = fansList.page_cursor;
                    if (refresh) {
                        items.clear();
                    }
                    if (fansList.list != null) {
                        items.addAll(fansList.list);
                    }
                    callback.fillData(items, refresh);
                    callback.loadComplete(true, refresh);
                    ArrayList<FansList.Item> list = fansList.list;
                    // A page with fewer than 20 items, or none at all, counts as the last. For
                    // example, a page of exactly 20 leaves the way open for one more request, even
                    // if that request then returns 0 items.
                    if (list == null || list.size() < 20) {
                        noMore = true;
                        callback.noMoreData(true);
                    } else {
                        callback.noMoreData(false);
                    }

                } else {
                    // On failure, items and the cursor stay as they were, and the callback is only
                    // told that the load failed.
                    callback.loadComplete(false, refresh);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                if (isDestroyed()) return;
                callback.loadComplete(false, refresh);
            }
        });

    }


    public interface AttentionListCallBack extends BasePresenter.ICallback {

        void loadComplete(boolean success, boolean refresh);

        /**
         * 填充关注/粉丝列表
         *
         * @param refresh 是否刷新
         */
        void fillData(ArrayList<FansList.Item> items, boolean refresh);

        /**
         * 是否没有更多数据了
         */
        void noMoreData(boolean refresh);
    }
}
