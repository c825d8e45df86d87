/*
 * Fetches application info with GetAppRequest and hands the result straight to the caller's
 * callback; the presenter holds no state and does not touch its view.
 */
package com.dradenix.mjweather.me.presenter;

import com.dradenix.http.ast.GetAppRequest;
import com.dradenix.http.ast.entity.ClearAppInfoEntity;
import com.dradenix.mjweather.me.DefaultPresenter;
import com.dradenix.mvpframe.IMJMvpView;
import com.dradenix.requestcore.MJHttpCallback;

/**
 * 类描述:应用详情
 */
public class ClearCachePresenter extends DefaultPresenter {

    public ClearCachePresenter(IMJMvpView v) {
        super(v);
    }

    public void loadAppInfo(MJHttpCallback<ClearAppInfoEntity> callback) {
        new GetAppRequest().execute(callback);
    }

}
