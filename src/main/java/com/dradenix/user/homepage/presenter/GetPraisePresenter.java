/*
 * Loads the pictures a user has liked, in cursor-based pages of 20, and appends each page to
 * pictures, which goes to the callback as a whole list. When the user is the signed-in account,
 * the request sends 0 as the user. refresh resets the cursor and noMore, while loading blocks
 * overlapping requests.
 */
package com.dradenix.user.homepage.presenter;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.PraisePictureRequest;
import com.dradenix.http.snsforum.entity.PraisePictureResult;
import com.dradenix.http.snsforum.entity.UserPicture;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;

import java.util.ArrayList;

/**
 * 获取用户赞过的图片的Presenter
 */
public class GetPraisePresenter extends BasePresenter<GetPraisePresenter.PraisePictureCallBack> {
    private String pageCursor;
    private long userId;
    /**
     * Set while a request is pending. Every other loadData call is ignored until the response
     * arrives, refreshes included.
     */
    private boolean loading;
    private boolean noMore;
    private ArrayList<UserPicture> pictures = new ArrayList<>();


    public GetPraisePresenter(PraisePictureCallBack callBack, long userId) {
        super(callBack);
        this.userId = userId;
    }

    public void loadData(final boolean refresh) {
        if (refresh) {
            pageCursor = null;
            noMore = false;
        }

        if (loading || noMore) {
            return;
        }
        loading = true;
        PraisePictureRequest request;
        // The id is compared as a string against the signed-in account key, and a match sends 0 in
        // place of the id.
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(userId))) {
            // The first argument is 0 on a refresh and 1 for later pages, alongside the page size
            // of 20 and the current cursor.
            request = new PraisePictureRequest(refresh ? 0 : 1, 20, pageCursor, 0);
        } else {
            request = new PraisePictureRequest(refresh ? 0 : 1, 20, pageCursor, userId);
        }
        request.enqueue(new MJBaseHttpCallback<PraisePictureResult>() {
            @Override
            protected void onSuccess(PraisePictureResult praisePictureResult) {
                // loading is cleared before the destroyed check, so a late response still releases
                // the gate.
                loading = false;
                if (isDestroyed()) return;
                if (praisePictureResult != null && praisePictureResult.OK()) {
                    // The cursor moves forward only on an OK response, so after a failure the same
                    // page is asked for again.
                    pageCursor = praisePictureResult.page_cursor;
                    if (refresh) {
                        pictures.clear();
                    }
                    if (praisePictureResult.praise_picture_list != null) {
                        pictures.addAll(praisePictureResult.praise_picture_list);
                    }
                    callback.fillDataToList(pictures, refresh);
                    callback.loadComplete(true, refresh);
                    ArrayList<UserPicture> list = praisePictureResult.praise_picture_list;
                    // A page of at least 20 allows another load, while a smaller or null page sets
                    // noMore. For example, 20 items allows one more request, and 7 items ends
                    // paging until a refresh.
                    if (list != null && list.size() >= 20) {
                        callback.noMoreData(false);
                    } else {
                        noMore = true;
                        callback.noMoreData(true);
                    }
                } else {
                    // An OK-less reply or a failure keeps pictures and the cursor as they were and
                    // only reports the failure.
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


    public interface PraisePictureCallBack extends BasePresenter.ICallback {

        void loadComplete(boolean success, boolean refresh);

        /**
         * 填充摄影帖列表
         *
         * @param items   所有摄影帖的集合
         * @param refresh 是否刷新
         */
        void fillDataToList(ArrayList<UserPicture> items, boolean refresh);

        /**
         * 是否没有更多数据了
         */
        void noMoreData(boolean refresh);
    }
}
