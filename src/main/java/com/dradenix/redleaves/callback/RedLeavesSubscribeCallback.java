/*
 * Contract for the subscription page view: supplies a Context, creates its view, toggles loading
 * and error states, and fills in RLGetSubscribeResult data.
 */
package com.dradenix.redleaves.callback;

import android.content.Context;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.redleaves.entity.RLGetSubscribeResult;

/**
 * @description 订阅页 接口
 */
public interface RedLeavesSubscribeCallback extends MJPresenter.ICallback {
    public void createView();

    public Context getContext();

    public void fillData(RLGetSubscribeResult body);

    public void hideLoading();

    public void showError();

    public void showLoading();

}
