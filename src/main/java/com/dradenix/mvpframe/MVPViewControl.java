/*
 * Gives a view control a presenter and a status view delegate, both made in the constructor right
 * after the base view control is built. Every IMJMvpView call is passed unchanged to the delegate,
 * and onDestroy reaches the delegate after the base view control's own teardown.
 */
package com.dradenix.mvpframe;

import android.content.Context;

import androidx.annotation.StringRes;

import com.dradenix.mvpframe.delegate.AbsStatusViewDelegate;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.viewcontrol.MJViewControl;

/**
 * MVP 中的 ViewControl：构造时创建 Presenter 和加载状态代理，View 的状态展示交给代理
 */
public abstract class MVPViewControl<T, P extends BasePresenter> extends MJViewControl<T> implements IMJMvpView {
    private P presenter;
    private AbsStatusViewDelegate statusDelegate;

    public MVPViewControl(Context context) {
        super(context);
        // Both factory methods run from this constructor, before a subclass's own field
        // initializers and constructor body, so they cannot rely on the subclass's fields; the
        // presenter's constructor also runs while the delegate is still null.
        presenter = instancePresenter();
        statusDelegate = instanceLoadingViewDelegate();
    }

    protected abstract P instancePresenter();

    protected abstract AbsStatusViewDelegate instanceLoadingViewDelegate();

    public P getPresenter() {
        return presenter;
    }

    @Override
    public Context getMJContext() {
        // Whatever context the base view control returns, which is what the presenter's getContext
        // hands on.
        return getContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        statusDelegate.onDestroy();
    }

    @Override
    public void dealResponseResult(IResult result, boolean showToast) {
        // checkResult sends responses that are not OK here with showToast true; the delegate
        // decides what the user sees.
        statusDelegate.dealResponseResult(result, showToast);
    }

    @Override
    public void dealRequestError(MJException e) {
        statusDelegate.dealRequestError(e);
    }

    @Override
    public void showLoading() {
        statusDelegate.showLoading();
    }

    @Override
    public void showLoading(String loadingText) {
        statusDelegate.showLoading(loadingText);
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
    public void hideLoading() {
        statusDelegate.hideLoading();
    }

    @Override
    public void hideLoading(ILoadingCallback loadingCallback) {
        statusDelegate.hideLoading(loadingCallback);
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
