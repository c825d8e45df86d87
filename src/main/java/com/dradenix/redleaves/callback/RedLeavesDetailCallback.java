/*
 * Contract for the encyclopedia detail view: supplies a Context, builds the view, shows or hides
 * loading and errors, and fills in RLDetailResponse data.
 */
package com.dradenix.redleaves.callback;

import android.content.Context;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.redleaves.entity.RLDetailResponse;

/**
 * @description 百科页 接口
 */
public abstract interface RedLeavesDetailCallback extends MJPresenter.ICallback {
    public void createView();

    public Context getContext();

    public void fillData(RLDetailResponse body);

    public void hideLoading();

    public void showError();

    public void showLoading();
}
