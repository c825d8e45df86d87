/*
 * Holds one view and one request API for a screen, and turns each finished request into calls on
 * that view. The API comes from createApi during construction, after the view is stored.
 * checkResult and handleFailure first hide the loading view when the caller asked for one, then
 * send failures to the view.
 */
package com.dradenix.mvpframe;

import android.content.Context;

import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.AbsBaseEntity;

/**
 * MVP 中 Presenter 层：持有 View 和请求 API
 *
 * @param <A> 请求 API
 * @param <V> View
 */
public abstract class BasePresenter<A, V extends IMJMvpView> {
    protected V mView;
    protected A mApi;

    public BasePresenter(V view) {
        mView = view;
        // Runs inside this constructor, so mView is already set but a subclass's own field
        // initializers have not run yet.
        mApi = createApi();
    }

    protected abstract A createApi();

    public Context getContext() {
        return mView.getMJContext();
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onViewAttached() {
    }

    /**
     * Hides the loading view first when the request showed one. A failed response goes to the view;
     * for it and for a missing one false is returned.
     */
    public boolean checkResult(AbsBaseEntity data, boolean showLoading) {
        if (showLoading) {
            mView.hideLoading();
        }
        if (data == null) {
            return false;
        }
        if (!data.OK()) {
            mView.dealResponseResult(data.getResult(), true);
            return false;
        }
        return true;
    }

    public void handleFailure(MJException e, boolean showLoading) {
        if (showLoading) {
            mView.hideLoading();
        }
        mView.dealRequestError(e);
    }
}
