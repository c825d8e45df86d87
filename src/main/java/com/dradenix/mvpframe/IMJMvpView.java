/*
 * Declares what a screen must do for the MVP presenters: hand out a context, show loading, empty
 * and error states, and report responses that are not OK or requests that failed. The MVP
 * activity, fragment and view control forward each of these to a status delegate.
 */
package com.dradenix.mvpframe;

import android.content.Context;

import androidx.annotation.StringRes;

import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;

/**
 * MVP 中 View 层：加载、空、错误状态和请求结果的展示
 */
public interface IMJMvpView extends IMJView {

    /**
     * The activity itself, the fragment's activity, or the view control's context.
     */
    Context getMJContext();

    /**
     * A response whose status is not OK.
     */
    void dealResponseResult(IResult result, boolean showToast);

    /**
     * A request that failed before any response.
     */
    void dealRequestError(MJException e);

    void showLoading();

    void showLoading(String loadingText);

    void showLoading(long minLoading);

    void showLoading(String loadingText, long minLoading);

    void showLoading(@StringRes int strLoadingtext, long minLoading);

    void hideLoading();

    void hideLoading(ILoadingCallback loadingCallback);

    void showEmptyView(String tips);

    void showEmptyView(@StringRes int strTipsRes);

    void showErrorView(String tips);

    void showErrorView(@StringRes int strTipsRes);
}
