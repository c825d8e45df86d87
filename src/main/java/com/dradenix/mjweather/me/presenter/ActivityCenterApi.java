/*
 * Thin wrapper that starts the activity-center list request and delivers its result to the
 * caller's callback; it keeps no state.
 */
package com.dradenix.mjweather.me.presenter;

import com.dradenix.http.sci.ActivityCenterListRequest;
import com.dradenix.http.sci.ActivityResultEntity;
import com.dradenix.requestcore.MJHttpCallback;

/**
 * @描述 活动中心的api
 */
public class ActivityCenterApi {

    /**
     * 获取活动中心列表
     */
    public void getActivityList(final MJHttpCallback<ActivityResultEntity> result) {
        new ActivityCenterListRequest().execute(result);
    }
}
