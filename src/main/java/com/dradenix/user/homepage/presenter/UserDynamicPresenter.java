/*
 * Loads pages of a user's picture dynamics, twenty per page. It reuses the loading, pageCursor and
 * noMore state and the view callback inherited from DynamicPresenter, so each call either starts
 * the list again or continues from the last cursor.
 */
package com.dradenix.user.homepage.presenter;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.UserDynamicRequest;
import com.dradenix.http.snsforum.entity.PictureDynamicListResult;
import com.dradenix.newliveview.dynamic.presenter.DynamicPresenter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;

public class UserDynamicPresenter extends DynamicPresenter {

    private long userId;

    /**
     * The logged-in user's own id is replaced by 0 here, so every request for their own dynamics
     * is sent with 0.
     */
    public UserDynamicPresenter(DynamicViewCallBack callBack, long id) {
        super(callBack);
        this.userId = id;
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(this.userId))) {
            this.userId = 0L;
        }
    }

    @Override
    public void loadDynamics(final boolean isRefresh) {
        // A refresh resets the cursor and end flag, so even an exhausted list loads again from the
        // start. While a load is running the refresh is dropped and the cursor kept for that load.
        if (isRefresh) {
            if (loading) {
                return;
            }
            pageCursor = null;
            noMore = false;
        }
        //有更多数据并没有正在请求时才进行请求
        if (!noMore && !loading) {
            loading = true;
            // The first argument is 0 for a refresh and 1 for a following page, and the cursor is
            // null on refresh. Setting loading before the send makes a second call return early.
            new UserDynamicRequest((isRefresh ? 0 : 1), 20, pageCursor, userId).execute(new MJBaseHttpCallback<PictureDynamicListResult>() {
                @Override
                protected void onSuccess(PictureDynamicListResult result) {
                    // loading is cleared before the isDestroyed check, so the flag is released
                    // even when the result is thrown away.
                    loading = false;
                    if (isDestroyed()) {
                        return;
                    }
                    if (result != null && result.OK()) {
                        pageCursor = result.page_cursor;
                        callback.fillDataToList(result.dynamic_list, isRefresh);
                        callback.onLoadFinished(true, isRefresh);
                        // noMore blocks any further loads until the next refresh.
                        if (!result.has_more) {
                            noMore = true;
                            callback.noMoreData(true);
                        } else {
                            callback.noMoreData(false);
                        }
                    } else {
                        // A null or non-OK reply keeps the old cursor and noMore, so the same page
                        // is requested again on the next call.
                        callback.onLoadFinished(false, isRefresh);
                    }
                }

                @Override
                protected void onFailed(MJException e) {
                    UserDynamicPresenter.this.loading = false;
                    if (isDestroyed()) {
                        return;
                    }
                    callback.onLoadFinished(false, isRefresh);
                }
            });
        }
    }
}
