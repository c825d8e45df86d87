/*
 * Shows the feedback dialog and sends the chosen state to the server together with location data.
 * showDialog builds the dialog, its list and the adapter once, reuses them, and resets the
 * selection on every show. The submit button then calls submit, which checks the selection, picks
 * a stored location or the current area, and hands off to submitFeedback for the network call.
 * Outcomes go through the callback: failure code 1 means location, 2 network, 3 a rejected reply,
 * and 4 missing or out-of-range data.
 */
package com.dradenix.sakura.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sakura.SakuraFeedbackRequest;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.sakura.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.ToastTool;

public class SakuraFeedbackPresenter extends MJPresenter<SakuraFeedbackPresenter.FeedbackCallback> {

    /**
     * Created together with the dialog in showDialog, so it is null until showDialog has run once.
     */
    private SakuraFeedbackAdapter adapter;

    private Dialog dialog;

    public SakuraFeedbackPresenter(FeedbackCallback feedBackCallback) {
        super(feedBackCallback);
    }

    public interface FeedbackCallback extends ICallback {
        void onFeedbackSuccess();

        void onFeedbackFailed(int code);
    }

    /**
     * Missing data falls back to defaults: no area sends city id -1, and no location sends 0 for
     * both latitude and longitude.
     */
    private void submitFeedback(int state, Long poiId, int tabCode, MJLocation location, AreaInfo currentArea) {
        int citiId = -1;
        if (currentArea != null) {
            citiId = currentArea.cityId;
        }
        double lon = 0d;
        double lat = 0d;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
        new SakuraFeedbackRequest(poiId, state, lon, lat, citiId, tabCode).execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                callback.onFeedbackFailed(2);
            }

            @Override
            protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
                // A reply counts as success only when it is present and reports OK, and anything
                // else maps to code 3. A transport failure maps to code 2 instead.
                if (mjBaseRespRc != null && mjBaseRespRc.OK()) {
                    callback.onFeedbackSuccess();
                } else {
                    callback.onFeedbackFailed(3);
                }
            }
        });
    }

    public void showDialog(final Activity activity, final Long poiId, final int tabCode) {
        if (dialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_sakura_feedback_dialog, null, false);
            RecyclerView recyclerView = view.findViewById(R.id.red_leaves_feedback_recycler);
            Button button = view.findViewById(R.id.red_leaves_feedback_submit);
            ImageView close = view.findViewById(R.id.iv_close);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter allows the last selection to be unchecked, so the button can be
                    // pressed with nothing chosen.
                    if (adapter.getCheckedPosition() < 0) {
                        Toast.makeText(activity, R.string.sakura_feedback_check_first, Toast.LENGTH_LONG).show();
                        return;
                    } else if (dialog != null) {
                        dialog.dismiss();
                        // Blocks the calling thread for 100 ms after dismissing, before the
                        // request is built.
                        SystemClock.sleep(100L);
                    }
                    submit(adapter, poiId, tabCode);
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog = new Dialog(activity, R.style.rlfeedback);
            Window window = dialog.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                decor.setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
            dialog.setContentView(view);
            dialog.setCancelable(false);
            // Touches outside the window close the dialog. The close icon and a submit dismiss it
            // explicitly.
            dialog.setCanceledOnTouchOutside(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new FeedbackItemDecorator(activity));
            adapter = new SakuraFeedbackAdapter();
            recyclerView.setAdapter(adapter);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Runs on every call, so a reopened dialog starts with the first state checked.
        adapter.reset();
        dialog.show();
    }

    public void submit(SakuraFeedbackAdapter adapter, Long poiId, int tabCode) {
        if (adapter == null) {
            callback.onFeedbackFailed(4);
            return;
        }
        int[] stateLabels = adapter.getStateLabels();
        int checkedPosition = adapter.getCheckedPosition();
        if (checkedPosition < 0) {
            ToastTool.showStringRes(R.string.sakura_feedback_check_first);
            return;
        }

        // An index past the label array is reported as code 4 rather than sent.
        if (checkedPosition >= stateLabels.length) {
            callback.onFeedbackFailed(4);
            return;
        }

        MJLocation location = null;
        AreaInfo currentArea = MJAreaManager.getCurrentArea();

        // A stored location is looked up only when the area manager has a location-based area.
        boolean onlineLocationNeeded = MJAreaManager.hasLocationArea();

        int stateCode = -1;

        if (onlineLocationNeeded) {
            // 24 * 60 * 60 * 1000 is one day in milliseconds. The stored location is used only
            // when the helper reports that no new fix is needed for that age.
            boolean needFixLocation = HistoryLocationHelper.isLocationNeeded(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION, 24 * 60 * 60 * 1000);
            if (!needFixLocation) {
                location = HistoryLocationHelper.getHistoryLocation(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION);
                if (location != null && LocationUtil.isLocationValid(location)) {
                    // stateCode 1 marks a usable stored location, and it stays -1 otherwise.
                    stateCode = 1;
                }
            }

            if (stateCode < 1) {
                // With no usable stored location, feedback for a location-based current area is
                // refused with code 1. A fixed city area continues without coordinates.
                if (currentArea != null && currentArea.isLocation) {
                    //当前定位和历史定位失败,上报以失败上报
                    callback.onFeedbackFailed(1);
                    return;
                }
            }
        }

        //非定位
        if (stateCode < 1 && currentArea == null) {
            callback.onFeedbackFailed(4);
            return;
        }

        // The adapter index is shifted to a 1-based state, so the first label is sent as 1 and the
        // fifth as 5. A stored location that was read but failed the validity check is still
        // passed along.
        submitFeedback(checkedPosition + 1, poiId, tabCode, location, currentArea);
    }
}
