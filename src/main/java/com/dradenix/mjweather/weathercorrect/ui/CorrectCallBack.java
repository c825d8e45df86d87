/*
 * Drives the weather-correction panel's views as the presenter's callback and click handler. The
 * constructor looks up all views and starts in the loading state. The PageStatusPresenter must
 * then be set, because loading results, publishing and clicks all call it. handleLoadResult and
 * showPercentData move the panel between its loading, percentage and location states. startPublish
 * runs the publish animation and then asks the presenter to reload percentages. A separate photo
 * flow (showPublishing, showRepublish, showPublished, showCameraHint) switches the note text,
 * camera icon and buttons. Whether a feedback photo exists is kept in DefaultPrefer, and
 * updateResultState reads it to decide whether the buttons fade out.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.wcr.WeatherCorrectPercentResult;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weathercorrect.PageStatusPresenter;
import com.dradenix.mjweather.weathercorrect.circle.CircleProgress;
import com.dradenix.mjweather.weathercorrect.circle.CircularProgressButton;
import com.dradenix.mjweather.weathercorrect.circle.OnAnimationEndListener;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectPercentModel;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class CorrectCallBack  implements MJPresenter.ICallback, View.OnClickListener {
    private View percentRoot;
    private View locationLayout, notLocationLayout;
    private View correctLayout;
    private TextView correctHint;
    private MJMultipleStatusLayout loadingView;
    private GridView moreView;
    private TextView fifteenMinuteText;
    private CircularProgressButton publishButton;
    private PageStatusPresenter pageStatusPresenter;
    private WcScanView scanView;
    private TextView scanText;
    private YesView yesView;
    private View lastFeedsView;
    private final LastFeedBackCallback lastFeedBackCallback;
    private ImageView cameraIcon;
    private LinearLayout republishLayout;
    private TextView cancelButton;
    private TextView republishButton;
    private CircleProgress loadingProgress;
    private TextView noteText;
    private boolean compact;
    private boolean showLocation;
    private CorrectListener listener;
    private DefaultPrefer prefer = new DefaultPrefer();
    /**
     * Exactly three holders are added, in order. Index 0 to 2 matches progress_1 to progress_3 and
     * the index passed to notifyPercentClick.
     */
    private List<ProgressViewHolder> progressViewHolders = new ArrayList<>();

    /**
     * Takes the inflated page root, and all later methods work on views found here. showLocation
     * decides whether the last-feedback section is bound and which location layout shows. compact
     * removes the correct layout's background and adds top padding when there are no percentages.
     */
    CorrectCallBack(View root, boolean showLocation, boolean compact, CorrectListener correctListener) {
        this.showLocation = showLocation;
        percentRoot = root.findViewById(R.id.wc_percent_root);
        this.listener = correctListener;
        this.compact = compact;
        locationLayout = root.findViewById(R.id.wc_location_layout);
        notLocationLayout = root.findViewById(R.id.wc_not_location_layout);
        progressViewHolders.add(new ProgressViewHolder(
                (WcPercentView) root.findViewById(R.id.progress_1),
                (TextView) root.findViewById(R.id.progress_text1)));
        progressViewHolders.add(new ProgressViewHolder(
                (WcPercentView) root.findViewById(R.id.progress_2),
                (TextView) root.findViewById(R.id.progress_text2)));
        progressViewHolders.add(new ProgressViewHolder(
                (WcPercentView) root.findViewById(R.id.progress_3),
                (TextView) root.findViewById(R.id.progress_text3)));
        correctLayout = root.findViewById(R.id.wc_correct_layout);
        if (compact) {
            ViewCompat.setBackground(correctLayout, null);
        }
        correctHint = (TextView) root.findViewById(R.id.wc_correct_hint);
        loadingView = (MJMultipleStatusLayout) root.findViewById(R.id.wc_loading_view);
        // The panel starts in the loading state until a result or percentage callback switches it
        // to content.
        loadingView.showLoadingView();
        moreView = (GridView) root.findViewById(R.id.wig_more_view);
        fifteenMinuteText = (TextView) root.findViewById(R.id.wc_tv_15_minute);
        publishButton = (CircularProgressButton) root.findViewById(R.id.btn_weather_feedback_publish);
        scanView = (WcScanView) root.findViewById(R.id.wc_scan);
        scanText = (TextView) root.findViewById(R.id.wc_scan_text);
        yesView = (YesView) root.findViewById(R.id.wc_yes_view);
        lastFeedsView = root.findViewById(R.id.last_feeds_weather);
        lastFeedBackCallback = new LastFeedBackCallback(root, compact);
        cameraIcon = (ImageView) root.findViewById(R.id.iv_feedback_camera);
        cameraIcon.setOnClickListener(this);
        republishLayout = (LinearLayout) root.findViewById(R.id.ll_republish);
        loadingProgress = (CircleProgress) root.findViewById(R.id.wc_progress_loading);
        noteText = (TextView) root.findViewById(R.id.tv_contri_note);
        cancelButton = (TextView) root.findViewById(R.id.btn_photo_cancel);
        republishButton = (TextView) root.findViewById(R.id.btn_photo_republish);

        cancelButton.setOnClickListener(this);
        republishButton.setOnClickListener(this);
    }

    /**
     * Switches the result area between the published state (a 15-minute notice with the
     * presenter's count and a completed check) and the unpublished state (a choice grid and hint).
     */
    private void updateResultState(boolean isPublished) {
        correctLayout.setVisibility(View.VISIBLE);
        // Read before the branch. An unpublished state clears the flag; a published state only
        // reads it.
        boolean hasLastPhoto = prefer.isHaveFeedbackPhoto();
        if (isPublished) {
            moreView.setVisibility(View.INVISIBLE);
            correctHint.setVisibility(View.INVISIBLE);
            fifteenMinuteText.setVisibility(View.VISIBLE);
            int correctCount = pageStatusPresenter.getCorrectCount();
            fifteenMinuteText.setText(fifteenMinuteText.getResources().getString(R.string.correct_15, correctCount));
            publishButton.setText("");
            yesView.setVisibility(View.VISIBLE);
            // Posted so the progress and completion calls run on a later main-thread pass rather
            // than inside this method.
            yesView.post(new Runnable() {
                @Override
                public void run() {
                    yesView.setProgress(100.0F);
                    publishButton.showComplete();
                }
            });
            // With no earlier feedback photo, the buttons fade out after publishing and the camera
            // prompt appears. If a photo is already recorded, the buttons stay.
            if (!hasLastPhoto) {
                fadeOutButtons();
            }
        } else {
            // Returning to the unpublished state forgets any earlier photo, so the next publish
            // ends in the camera prompt.
            prefer.setHaveFeedbackPhoto(false);
            moreView.setFocusable(false);
            moreView.setVisibility(View.VISIBLE);
            correctHint.setVisibility(View.VISIBLE);
            fifteenMinuteText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the republish, publish and check views with the camera icon and action note, both
     * fading in over one second.
     */
    private void showCameraHint() {
        republishLayout.setVisibility(View.GONE);
        publishButton.setVisibility(View.GONE);
        yesView.setVisibility(View.GONE);
        AlphaAnimation noteAnimation = new AlphaAnimation(0f, 1f);
        noteAnimation.setDuration(1000);
        noteText.startAnimation(noteAnimation);
        cameraIcon.startAnimation(noteAnimation);
        cameraIcon.setVisibility(View.VISIBLE);
        noteText.setText(R.string.weather_correct_action);
        noteText.setVisibility(View.VISIBLE);
    }

    /**
     * The unpublished location view also hides the last-feedback section, which only the
     * contribution layout shows.
     */
    private void switchLocationLayout(boolean showContribution) {
        if (showContribution) {
            notLocationLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            notLocationLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.GONE);
            lastFeedsView.setVisibility(View.GONE);
        }
    }

    public void setPageStatusPresenter(PageStatusPresenter presenter) {
        this.pageStatusPresenter = presenter;
    }

    /**
     * Fades the check view and publish button out over one second with a single shared animation.
     * When it ends, showCameraHint swaps in the camera prompt.
     */
    public void fadeOutButtons() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setStartTime(1500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showCameraHint();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        yesView.startAnimation(alphaAnimation);
        publishButton.startAnimation(alphaAnimation);
    }

    /**
     * Takes a load result that may carry no percentage data. Content is shown in every case, but
     * everything else only runs when hasPercent is false.
     */
    public void handleLoadResult(int errorCode, boolean isPublished, boolean hasNext, boolean hasPercent) {
        loadingView.showContentView();
        if (!hasPercent) {
            percentRoot.setVisibility(View.GONE);
            // The result and location areas are only updated when hasNext is true. An error code
            // is still reported either way.
            if (hasNext) {
                updateResultState(isPublished);
                switchLocationLayout(true);
                // Compact pages push the location layout down 100dp while percentages are missing.
                // showPercentData resets this padding in its next-time branch.
                if (compact) {
                    locationLayout.setPadding(0, DeviceTool.dpToPx(100.0F), 0, 0);
                }
            }
            // Zero or a negative code means no error and no toast. 1001 and 1002 report no
            // network, 600 to 602 a weather update failure, and any other positive code a generic
            // network error.
            if (errorCode <= 0) {
                return;
            }
            switch (errorCode) {
                case 1001:
                case 1002:
                    ToastTool.showStringRes(R.string.network_unaviable);
                    break;
                case 600:
                case 601:
                case 602:
                    ToastTool.showStringRes(R.string.weather_update_fail);
                    break;
                default:
                    ToastTool.showStringRes(R.string.network_exception);
                    break;
            }
        }
    }

    public void showLoading() {
        loadingView.showLoadingView();
    }

    public void hideLoading() {
        loadingView.showContentView();
    }

    public void resetPublishButton() {
        publishButton.setText(R.string.wc_publish);
        publishButton.setProgressMode(false);
    }

    /**
     * Starts the publish animation. Clicks are blocked, and the button switches to progress mode
     * after the completion listener is attached.
     */
    public void startPublish() {
        publishButton.setClickable(false);
        publishButton.setText("");
        // Once the button's completion animation ends, the choice grid gives way to the 15-minute
        // notice, the scan animation and the check progress.
        publishButton.setonComleteListener(new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                moreView.setVisibility(View.INVISIBLE);
                correctHint.setVisibility(View.INVISIBLE);
                fifteenMinuteText.setVisibility(View.VISIBLE);
                // Here the notice always shows the literal 15, while updateResultState uses the
                // presenter's correct count.
                fifteenMinuteText.setText(fifteenMinuteText.getResources().getString(R.string.correct_15, 15));
                scanView.startScan();
                scanText.setVisibility(View.VISIBLE);
                yesView.startProgressAnimation();
            }
        });
        publishButton.setProgressMode(true);
        // If percentages are already on screen, the reload waits 10 seconds so the scan animation
        // can play. Otherwise it reloads at once.
        if (percentRoot.getVisibility() == View.VISIBLE) {
            publishButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageStatusPresenter.loadPercentData(true);
                }
            }, 10000); //10s
        } else {
            pageStatusPresenter.loadPercentData(true);
        }
    }

    /**
     * Photo upload in progress: hides the camera icon and republish buttons and shows the
     * publishing note with a spinning progress.
     */
    public void showPublishing() {
        cameraIcon.setVisibility(View.INVISIBLE);
        noteText.setVisibility(View.VISIBLE);
        noteText.setText(R.string.weather_correct_publishing);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.startLoading();
        republishLayout.setVisibility(View.GONE);
    }

    /**
     * Stops any running fade on the check view, note and camera icon.
     */
    public void clearAnimations() {
        yesView.clearAnimation();
        noteText.clearAnimation();
        cameraIcon.clearAnimation();
    }

    /**
     * Shows percentage results. Models are bound to the three holders by index, so it expects at
     * most three.
     */
    public void showPercentData(List<WeatherCorrectPercentModel.PercentModel> models, boolean isPublished, boolean showNextTime, boolean animation, WeatherCorrectPercentResult result) {
        loadingView.showContentView();
        // The last-feedback section is bound only when the page shows location data.
        if (showLocation) {
            lastFeedBackCallback.bind(result, animation);
        }
        scanText.setVisibility(View.GONE);
        // In the normal branch the bars can be clicked and the result and location states are
        // refreshed. The next-time branch removes the click listeners, undoes compact padding and
        // stops the scan started by startPublish.
        if (!showNextTime) {
            percentRoot.setVisibility(View.VISIBLE);
            updateResultState(isPublished);
            switchLocationLayout(showLocation);
            for (int i = 0; i < models.size(); i++) {
                progressViewHolders.get(i).bind(models.get(i), animation);
                progressViewHolders.get(i).percentView.setOnClickListener(this);
            }
        } else {
            percentRoot.setVisibility(View.VISIBLE);
            locationLayout.setPadding(0, 0, 0, 0);
            for (int i = 0; i < models.size(); i++) {
                progressViewHolders.get(i).bind(models.get(i), animation);
                progressViewHolders.get(i).percentView.setOnClickListener(null);
            }
            scanView.stopScan();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first asks the presenter to scroll, before the id is handled.
        pageStatusPresenter.scrollToBottom(v);
        switch (v.getId()) {
            case R.id.progress_1:
                pageStatusPresenter.notifyPercentClick(0);
                break;
            case R.id.progress_2:
                pageStatusPresenter.notifyPercentClick(1);
                break;
            case R.id.progress_3:
                pageStatusPresenter.notifyPercentClick(2);
                break;
            case R.id.iv_feedback_camera:
                if (listener != null) {
                    listener.onCameraClick();
                }
                break;
            case R.id.btn_photo_republish: {
                EventManager.getInstance().logEvent(EVENT_TAG.FEEDBACK_PICTURE_RESUBMIT);
                pageStatusPresenter.startUpload();
                break;
            }
            case R.id.btn_photo_cancel: {
                EventManager.getInstance().logEvent(EVENT_TAG.FEEDBACK_PICTURE_CANCEL);
                showCameraHint();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Upload failed: shows the republish and cancel buttons and stops the spinner. Cancel returns
     * to showCameraHint and republish calls startUpload.
     */
    public void showRepublish() {
        cameraIcon.setVisibility(View.INVISIBLE);
        republishLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        noteText.setVisibility(View.VISIBLE);
        noteText.setText(R.string.weather_correct_republish);
    }

    /**
     * Upload succeeded: restores the check view and publish button.
     */
    public void showPublished() {
        cameraIcon.setVisibility(View.INVISIBLE);
        noteText.setVisibility(View.VISIBLE);
        noteText.setText(R.string.weather_correct_published);
        loadingProgress.setVisibility(View.GONE);
        yesView.setVisibility(View.VISIBLE);
        publishButton.setVisibility(View.VISIBLE);
        // Records that a feedback photo exists, so a later published state keeps its buttons
        // instead of fading to the camera prompt.
        prefer.setHaveFeedbackPhoto(true);
    }

    /**
     * Implemented by the page owner to open the camera when the camera icon is tapped.
     */
    interface CorrectListener {
        void onCameraClick();
    }

    /**
     * Pairs one percentage bar with its caption text.
     */
    private static class ProgressViewHolder {
        WcPercentView percentView;
        TextView percentText;

        ProgressViewHolder(WcPercentView percentView, TextView percentText) {
            this.percentView = percentView;
            this.percentText = percentText;
        }

        /**
         * Passes weather id, percentage and animation flag to the bar, and puts the model's
         * ready-made text in the caption.
         */
        public void bind(WeatherCorrectPercentModel.PercentModel percentModel, boolean animation) {
            percentView.setWeatherData(percentModel.weatherId, percentModel.weatherPercent, animation);
            percentText.setText(percentModel.percentText);
        }
    }
}
