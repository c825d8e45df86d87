/*
 * Loads the activity-center list into the view. It shows loading and calls ActivityCenterApi. On
 * received data it picks the error, empty or list state only after the view reports the loading
 * view hidden, so content is never filled in while loading is still shown.
 */
package com.dradenix.mjweather.me.presenter;

import com.dradenix.http.sci.ActivityResultEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mjweather.me.view.IActivityCenterView;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.delegate.ILoadingCallback;

/**
 * @描述 活动中心的presenter
 */
public class ActivityCenterPresenter extends BasePresenter<ActivityCenterApi, IActivityCenterView> {

    public ActivityCenterPresenter(IActivityCenterView view) {
        super(view);
    }

    @Override
    protected ActivityCenterApi createApi() {
        return new ActivityCenterApi();
    }

    /**
     * 获取列表数据
     */
    public void loadActivityList() {
        mView.showLoading(1000L);
        mApi.getActivityList(new SimpleHttpHttpCallback<ActivityResultEntity>(this) {
            @Override
            public void onDataReceived(final ActivityResultEntity result) {
                mView.hideLoading(new ILoadingCallback() {

                    @Override
                    public void onLoadingHidden() {
                        // A null result or null list counts as a server error, while a present but
                        // empty list shows the empty-message view. Only a non-empty list reaches
                        // fillListData.
                        if (result == null || result.list == null) {
                            mView.showErrorView(R.string.server_error);
                            return;
                        }
                        if (result.list.isEmpty()) {
                            mView.showEmptyView(R.string.msg_no_message);
                            return;
                        }
                        mView.fillListData(result.list);
                    }
                });

            }
        });
    }


}
