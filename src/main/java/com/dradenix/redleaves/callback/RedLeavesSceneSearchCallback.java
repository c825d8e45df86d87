/*
 * Contract for the add-subscription search view: Context access, view creation, and switching
 * between loading, empty and error states.
 */
package com.dradenix.redleaves.callback;

import android.content.Context;

import com.dradenix.base.MJPresenter;

/**
 * @description 添加订阅搜索页 接口
 */
public interface RedLeavesSceneSearchCallback extends MJPresenter.ICallback {

    void createView();

    Context getContext();

    void hideLoading();

    void showEmptyView();

    void showErrorView();

    void showLoading();
}
