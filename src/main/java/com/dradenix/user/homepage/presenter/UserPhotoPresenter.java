/*
 * Pages through a user's photos, grouped per month, and keeps every loaded group in photoList,
 * which goes to the view whole after each successful load. The cursor, the loading flag and the
 * reachedEnd flag are shared across calls. A refresh clears the cursor at once, but the list is
 * emptied only when the refresh reply succeeds, so the old photos stay until then.
 */
package com.dradenix.user.homepage.presenter;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.UserPhotoListRequest;
import com.dradenix.http.snsforum.entity.UserPhotoListResult;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;

import java.util.ArrayList;

public class UserPhotoPresenter extends BasePresenter<UserPhotoPresenter.UserPhotoCallBack> {

    private String pageCursor;
    private int pageLength = 20;
    private long userId;
    private boolean loading;
    private boolean reachedEnd;
    private ArrayList<UserPhotoListResult.PerMonthItem> photoList = new ArrayList<>();

    /**
     * Requests for the logged-in user's own id are sent with 0.
     */
    public UserPhotoPresenter(UserPhotoCallBack callback, long userId) {
        super(callback);
        this.userId = userId;
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(this.userId))) {
            this.userId = 0L;
        }
    }

    /**
     * Returns the live list, not a copy; later loads clear this same object and add to it.
     */
    public ArrayList<UserPhotoListResult.PerMonthItem> getPhotoList() {
        return photoList;
    }

    public void loadPhotos(final boolean refresh) {
        // The reset happens even while a load is running. That call then sends nothing, and the
        // running load's reply later overwrites the cursor.
        if (refresh) {
            pageCursor = null;
            reachedEnd = false;
        }
        //有更多数据并没有正在请求时才进行请求
        if (!reachedEnd && !loading) {
            loading = true;
            new UserPhotoListRequest((refresh ? 0 : 1), pageLength, pageCursor, userId).execute(new MJBaseHttpCallback<UserPhotoListResult>() {
                @Override
                protected void onSuccess(UserPhotoListResult result) {
                    loading = false;
                    if (isDestroyed()) {
                        return;
                    }
                    if (result != null && result.OK()) {
                        pageCursor = result.page_cursor;
                        if (refresh) {
                            // The list is cleared only here, so a failed refresh leaves the
                            // earlier photos in place. A null personal_picture_list adds nothing
                            // but still counts as success.
                            photoList.clear();
                        }
                        if (result.personal_picture_list != null) {
                            photoList.addAll(result.personal_picture_list);
                        }
                        callback.fillPhotoList(photoList, refresh);
                        callback.onLoadResult(true, refresh);
                        // For example, a reply with has_more false sets reachedEnd, and later
                        // non-refresh calls return without sending a request.
                        if (!result.has_more) {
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
                    UserPhotoPresenter.this.loading = false;
                    if (isDestroyed()) {
                        return;
                    }
                    callback.onLoadResult(false, refresh);
                }
            });
        }
    }

    public interface UserPhotoCallBack extends ICallback {
        void fillPhotoList(ArrayList<UserPhotoListResult.PerMonthItem> result, boolean isRefresh);

        void onLoadResult(boolean success, boolean isRefresh);

        void noMoreData(boolean noMoreData);
    }

}
