package com.dradenix.redleaves.presenter;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.http.redleaves.RLFeedbackRequest;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.adapter.RedLeavesFeedbackAdapter;
import com.dradenix.redleaves.callback.RedLeavesFeedbackCallback;
import com.dradenix.redleaves.data.RedLeavesPreference;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.ToastTool;

/**
 * Sends the leaf state the user chose, for the current city and the last known position, and
 * remembers when, so the feedback dialog is not offered again right away.
 */
public class RedLeavesFeedbackPresenter extends MJPresenter<RedLeavesFeedbackCallback> {

    public RedLeavesFeedbackPresenter(RedLeavesFeedbackCallback callback) {
        super(callback);
    }

    public void submitFeedback(final RedLeavesFeedbackAdapter adapter) {
        int state = adapter.getSelectedPosition();
        if (state < 0) {
            return;
        }
        double lon = 0;
        double lat = 0;
        MJLocation location = HistoryLocationHelper.getHistoryLocation(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION);
        if (location != null) {
            lon = location.getLongitude();
            lat = location.getLatitude();
        }
        new RLFeedbackRequest(state, MJAreaManager.getCurrentCityId(), lon, lat).execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc resp) {
                new RedLeavesPreference().setLastFeedbackTime(System.currentTimeMillis());
                adapter.reset();
                ToastTool.showToast(R.string.red_leaves_feedback_success);
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showToast(R.string.red_leaves_feedback_failed);
            }
        });
    }
}
