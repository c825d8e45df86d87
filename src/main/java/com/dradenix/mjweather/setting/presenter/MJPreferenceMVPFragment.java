/*
 * Preference fragment base that pairs a presenter with loading, empty and error state display.
 * onCreate gets the presenter from the subclass's instancePresenter and fails fast if it is null.
 * It then builds a SingleStatusLoadingDelegate, to which every show and hide method forwards.
 * Request errors are ignored, and result descriptions are toasted only when asked.
 */
package com.dradenix.mjweather.setting.presenter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.dradenix.mjweather.common.SingleStatusLoadingDelegate;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.IMJMvpView;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.mvpframe.delegate.AbsStatusViewDelegate;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.tool.ToastTool;

public abstract class MJPreferenceMVPFragment<P extends BasePresenter> extends MJPreferenceFragment implements IMJMvpView {
    private P presenter;
    private AbsStatusViewDelegate statusDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so getPresenter already returns it while the base
        // onCreate runs.
        presenter = instancePresenter();
        super.onCreate(savedInstanceState);
        checkPresenter();
        // Built after super.onCreate. The status methods below rely on it and throw
        // NullPointerException if called before onCreate.
        statusDelegate = new SingleStatusLoadingDelegate(getActivity());
    }
    /**
     * 返回 Presenter 实例，子类实现
     * Presenter extends {@link BasePresenter}.
     *
     * @return Presenter 实例
     */
    protected abstract P instancePresenter();

    protected P getPresenter() {
        return presenter;
    }

    /**
     * 确认 Presenter 已经被正确初始化
     */
    private void checkPresenter() {
        if (presenter == null) {
            // Thrown when instancePresenter returns null, which stops onCreate before the delegate
            // is created.
            throw new IllegalStateException("mPresenter can nor be null,please init it in instancePresenter method");
        }
    }

    @Override
    public Context getMJContext() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public void dealRequestError(MJException e) {
    }

    @Override
    public void dealResponseResult(IResult result, boolean showToast) {
        // The result's description is toasted only when showToast is true; otherwise the result is
        // ignored.
        if (showToast) {
            ToastTool.showMessage(result.getDesc());
        }
    }

    @Override
    public void showLoading(String message) {
        statusDelegate.showLoading(message);
    }

    @Override
    public void hideLoading(ILoadingCallback callback) {
        statusDelegate.hideLoading(callback);
    }
    @Override
    public void hideLoading(){
        statusDelegate.hideLoading();
    }
    @Override
    public void showLoading() {
        statusDelegate.showLoading();
    }

    @Override
    public void showLoading(long minLoading) {
        statusDelegate.showLoading(minLoading);
    }

    @Override
    public void showLoading(String loadingText, long minLoading) {
        statusDelegate.showLoading(loadingText, minLoading);
    }

    @Override
    public void showLoading(@StringRes int strLoadingtext, long minLoading) {
        statusDelegate.showLoading(strLoadingtext, minLoading);
    }

    @Override
    public void showEmptyView(String tips) {
        statusDelegate.showEmptyView(tips);
    }

    @Override
    public void showEmptyView(@StringRes int strTipsRes) {
        statusDelegate.showEmptyView(strTipsRes);
    }

    @Override
    public void showErrorView(String tips) {
        statusDelegate.showErrorView(tips);
    }

    @Override
    public void showErrorView(@StringRes int strTipsRes) {
        statusDelegate.showErrorView(strTipsRes);
    }


}
