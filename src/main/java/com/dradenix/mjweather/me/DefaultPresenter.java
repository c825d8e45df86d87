/*
 * Presenter for screens that need no API of their own: it passes the given view to BasePresenter
 * and supplies a new DefaultApi from createApi.
 */
package com.dradenix.mjweather.me;

import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.DefaultApi;
import com.dradenix.mvpframe.IMJMvpView;

public class DefaultPresenter extends BasePresenter<DefaultApi, IMJMvpView> {
    public DefaultPresenter(IMJMvpView iMJMvpView) {
        super(iMJMvpView);
    }

    @Override
    protected DefaultApi createApi() {
        return new DefaultApi();
    }
}
