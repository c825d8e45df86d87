/*
 * Header of the short-term weather screen: it shows the forecast text with a fade-out/fade-in
 * swap, a status line (spinner, success or error icon, or an update-after countdown), a pull-down
 * control and a one-shot tag animation. Results from the presenter arrive through showWeatherData
 * and showUpdateResult, which set the status line and schedule messages on ShortWeatherHandler.
 * That handler drives a countdown: message 3 ticks every 5 s, message 4 restarts the countdown a
 * second after a success, and message 1 asks the presenter to refresh. Each public method that
 * schedules first removes all pending messages, so a new schedule replaces the old one.
 */
package com.dradenix.mjweather.shorttimedetail.weather;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

import java.lang.ref.WeakReference;

public class ShortWeatherView extends RelativeLayout implements View.OnClickListener, WeatherContracts.IWeatherView {
    /**
     * Seconds shown in the countdown text; each tick shows it and then subtracts 5, and a tick
     * that finds 0 starts a refresh.
     */
    private int refreshCountdown = 60;
    Animation loadingAnimation;
    /**
     * Mirrors the last setPullDownVisible call and also blocks the automatic refresh in message 1.
     */
    private boolean pullDownHidden;
    /**
     * Set by onPause so onResume restarts the countdown only after a pause.
     */
    private boolean paused;
    private WeatherContracts.WeatherViewPresenter presenter;
    /**
     * False until showEvents runs; before then setPullDownVisible only records the request.
     */
    private boolean dataReady = false;
    /**
     * Set when an update result reports data and cleared by showWeatherData; while true, a tick
     * with a nonzero count does not schedule the next one.
     */
    private boolean weatherLoaded;
    private AnimationDrawable tagAnimation;

    private Animator animIn, animOut;

    private TextView contentText, updateTimeText;
    private ImageView loadingIcon;
    private ImageView tagIcon;
    private View pullDownView;
    private Handler handler;
    /**
     * On the first data, the success status is shown only if the loading spinner is up.
     */
    private boolean firstUpdate = true;


    public ShortWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        final LayoutInflater from = LayoutInflater.from(this.getContext());
        from.inflate(R.layout.short_weather_layout, this, true);
        this.contentText = findViewById(R.id.tv_short_time_content);
        this.updateTimeText = findViewById(R.id.tv_update_time);
        this.loadingIcon = findViewById(R.id.iv_short_loading);
        this.pullDownView = findViewById(R.id.ll_pull_down);
        this.tagIcon = findViewById(R.id.iv_tag);
        this.pullDownView.setOnClickListener(this);
        this.animOut = AnimatorInflater.loadAnimator(getContext(), R.animator.short_out);
        this.animIn = AnimatorInflater.loadAnimator(getContext(), R.animator.short_in);
        this.handler = new ShortWeatherHandler(this);
    }

    private void setErrorText(String text) {
        loadingIcon.setVisibility(GONE);
        loadingIcon.clearAnimation();
        updateTimeText.setTextColor(0xCCF1B948);
        updateTimeText.setText(text);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.weather_update_fail);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set explicitly,
        // here a 10 dp square.
        drawable.setBounds(0, 0, DeviceTool.dpToPx(10.0F), DeviceTool.dpToPx(10.0F));
        updateTimeText.setCompoundDrawables(drawable, null, null, null);
        updateTimeText.setCompoundDrawablePadding(DeviceTool.dpToPx(5.0F));
    }

    private void setLoadingText(String text) {
        loadingIcon.setVisibility(VISIBLE);
        loadingIcon.setImageResource(R.drawable.weather_updating);
        // Loaded once and reused on every later loading state.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(AppDelegate.getAppContext(), R.anim.weather_updating);
        }
        loadingIcon.startAnimation(loadingAnimation);
        updateTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_50p));
        updateTimeText.setText(text);
        updateTimeText.setCompoundDrawables(null, null, null, null);
        updateTimeText.setCompoundDrawablePadding(0);
    }

    private void setNormalText(String text) {
        loadingIcon.setVisibility(GONE);
        loadingIcon.clearAnimation();
        updateTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_50p));
        updateTimeText.setText(text);
        updateTimeText.setCompoundDrawables(null, null, null, null);
        updateTimeText.setCompoundDrawablePadding(0);
    }

    private void setSuccessText(String text) {
        loadingIcon.setVisibility(GONE);
        loadingIcon.clearAnimation();
        updateTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_50p));
        updateTimeText.setText(text);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.weather_update_success);
        drawable.setBounds(0, 0, DeviceTool.dpToPx(15.0F), DeviceTool.dpToPx(15.0F));
        updateTimeText.setCompoundDrawables(drawable, null, null, null);
        updateTimeText.setCompoundDrawablePadding(0);
    }

    /**
     * Fades the text out, swaps it when the out-animator ends, then fades in; both are cancelled
     * first so a new text restarts the swap.
     */
    private void setWeatherText(String text) {
        this.animOut.cancel();
        this.animIn.cancel();
        this.animOut.setTarget(contentText);
        this.animIn.setTarget(contentText);
        this.animOut.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                ShortWeatherView.this.contentText.setText(text);
                ShortWeatherView.this.animIn.start();
            }
        });
        this.animOut.start();
    }

    @Override
    public void startCountdown() {
        // Example from 60: shows 60 and stores 55, then every 5 s shows the next value; after 5 is
        // shown the count is 0, and the tick 60 s after the first display starts a refresh.
        handler.removeCallbacksAndMessages(null);
        // At 0 the text is left as it was and only the next tick is scheduled.
        if (refreshCountdown > 0) {
            setNormalText(getResources().getString(R.string.update_after, refreshCountdown));
            refreshCountdown -= 5;
        }
        handler.sendEmptyMessageDelayed(3, 5000);
    }

    @Override
    public void stopCountdown() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showWeatherData(ShortDataResp.RadarData newData, boolean showTips, boolean showNotice) {
        // Data without an icon convention or content is ignored entirely, leaving countdown and
        // text unchanged.
        if (newData == null || newData.iconConvention == null || newData.content == null) {
            return;
        }
        refreshCountdown = 60;
        if (firstUpdate) {
            firstUpdate = false;
            if (loadingIcon.getVisibility() == VISIBLE) {
                setSuccessText(getResources().getString(R.string.short_Weather_update_success));
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(4, 1000);
            }
        } else {
            setSuccessText(getResources().getString(R.string.short_Weather_update_success));
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(4, 1000);
        }
        weatherLoaded = false;
        String content = newData.content;
        // Tips are appended directly to the content, with no separator.
        if (showTips && !TextUtils.isEmpty(newData.tips)) {
            content = content + newData.tips;
        }
        setWeatherText(content);
        // Sets the text immediately, and the animated setWeatherText later sets the same content.
        contentText.setText(content);
    }

    @Override
    public void showUpdateResult(int error, String errMsg, boolean hasData) {
        // Without data the content area shows errMsg, or a default message when errMsg is empty.
        if (!hasData) {
            setWeatherText(TextUtils.isEmpty(errMsg) ? getResources().getString(R.string.no_short_weather_data) : errMsg);
        }

        if (hasData) {
            weatherLoaded = true;
        }

        // Positive codes other than 601 are failures: 1001 and 1002 end on a no-network text, the
        // rest on a network-exception text. The count is set to 0 and a tick posted in 60 s, which
        // shows loading and refreshes a second later, so a failure retries after about 61 s.
        if (error > 0 && error != 601) {
            switch (error) {
                case 1001:
                case 1002:
                    setErrorText(getResources().getString(R.string.network_unaviable));
                    break;
                case 600:
                case 602:
                    setErrorText(getResources().getString(R.string.weather_update_fail));
                    setErrorText(getResources().getString(R.string.network_exception));
                    break;
                default:
                    setErrorText(getResources().getString(R.string.network_exception));
                    break;
            }
            refreshCountdown = 0;
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(3, 60000);
        } else {
            refreshCountdown = 60;
            if (error == 601) {
                setSuccessText(getResources().getString(R.string.short_Weather_update_success));
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(4, 1000);
            } else {
                if (hasData) {
                    setSuccessText(getResources().getString(R.string.short_Weather_update_success));
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(4, 1000);
                } else {
                    setNormalText(getResources().getString(R.string.update_after, refreshCountdown));
                    handler.removeCallbacksAndMessages(null);
                    startCountdown();
                }
            }
        }

    }

    @Override
    public void setPullDownVisible(boolean isVisible) {
        // The visibility is applied only once showEvents has run; the flag is stored either way.
        if (dataReady) {
            this.pullDownView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
        pullDownHidden = !isVisible;
    }

    @Override
    public void setRefreshEnabled(boolean enable) {
    }

    @Override
    public void showEvents(EventModel model) {
        dataReady = true;
        // Applies the visibility requested before data arrived.
        pullDownView.setVisibility(pullDownHidden ? INVISIBLE : VISIBLE);
        // The cast requires the tag image to hold an AnimationDrawable.
        tagAnimation = (AnimationDrawable) tagIcon.getDrawable();
        //用于只想加载一次动画(默认是一直循环)
        tagAnimation.setOneShot(true);
        tagAnimation.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_pull_down) {
            // Requires setWeatherViewPresenter to have been called.
            presenter.onPullDownClick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tagAnimation != null) {
            tagAnimation.stop();
        }
    }

    @Override
    public void onPause() {
        // Drops all pending ticks and refreshes; onResume continues from the stored count rather
        // than from 60.
        handler.removeCallbacksAndMessages(null);
        paused = true;
    }

    @Override
    public void onResume() {
        if (paused) {
            startCountdown();
            paused = false;
        }
    }

    @Override
    public void setWeatherViewPresenter(WeatherContracts.WeatherViewPresenter presenter) {
        this.presenter = presenter;
    }

    private static class ShortWeatherHandler extends Handler {
        /**
         * Holds the view weakly so queued delayed messages do not keep it alive; once it is
         * collected, messages are dropped.
         */
        private WeakReference<ShortWeatherView> viewRef;

        ShortWeatherHandler(ShortWeatherView weatherView) {
            viewRef = new WeakReference<>(weatherView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ShortWeatherView view = viewRef.get();
            if (view == null)
                return;

            switch (msg.what) {
                case 3: {
                    if (view.refreshCountdown == 0) {
                        view.setLoadingText(view.getResources().getString(R.string.activity_refresh_title_text));
                        view.refreshCountdown = 60;
                        // The refresh waits one second after the loading text appears.
                        view.handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        if (!view.weatherLoaded) {
                            view.startCountdown();
                        }
                    }
                    break;
                }

                // Follows a shown success and restarts the countdown display.
                case 4:
                    view.startCountdown();
                    break;

                case 1:
                    // Refreshes only while the pull-down is visible; a presenter must be set.
                    if (!view.pullDownHidden)
                        view.presenter.refreshWeather();
                    break;
            }
        }
    }

}
