/*
 * Shows a rain or snow legend above the short-term map as three images loaded with Picasso, and
 * moves itself with the map mode. setMapMode slides it up for FEED and back into place for SNOW
 * and RADAR, which load the snow or the rain images; RADAR also registers for RainToSnowEvent on
 * the default EventBus, while FEED and SNOW unregister. The subscription is also added on every
 * attach and removed on detach, so after reattaching the view listens in any mode.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.shorttimedetail.model.MapMode;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 短时地图上方的雨雪提示组件
 */
public class TopMapIndicator extends LinearLayout {

    private ImageView leftFlag, centerFlag, rightFlag;
    /**
     * Kept so showRainFlags can restore the center image after snow images replaced it.
     */
    private String centerImageUrl;

    public TopMapIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void showRainFlags() {
        Picasso.with(getContext()).load(R.drawable.rain_flag_min)
                .into(leftFlag);
        Picasso.with(getContext()).load(R.drawable.rain_flag_max)
                .into(rightFlag);
        Picasso.with(getContext()).load(centerImageUrl)
                .into(centerFlag);
    }

    private void showSnowFlags() {
        Picasso.with(getContext()).load(R.drawable.short_map_snow_min)
                .into(leftFlag);
        Picasso.with(getContext()).load(R.drawable.short_map_snow_max)
                .into(rightFlag);
        Picasso.with(getContext()).load(R.drawable.short_snow_indicator)
                .into(centerFlag);
    }

    public void setMapMode(MapMode mode) {
        switch (mode) {
            case FEED:
                animate().translationY(-getResources().getDimensionPixelSize(R.dimen.x36)).start();
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                break;
            case SNOW:
                animate().translationY(0.0F).start();
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                showSnowFlags();
                break;
            case RADAR:
                animate().translationY(0.0F).start();
                // Guarded because EventBus rejects registering the same subscriber twice.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                showRainFlags();
                break;
            default:
                break;
        }
    }

    public void setCenterImageUrl(String url) {
        this.centerImageUrl = url;
        // Also loads the image at once, which replaces a snow center image if one is showing.
        Picasso.with(getContext()).load(url)
                .into(centerFlag);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The flags exist only after inflation; the show methods load into them.
        leftFlag = findViewById(R.id.radar_flag_left);
        centerFlag = findViewById(R.id.radar_flag);
        rightFlag = findViewById(R.id.radar_flag_right);
    }

    @Subscribe
    public void onTopShortRainDateChange(RainToSnowEvent event) {
        // Posted events switch the images without changing the map mode or the slide position.
        if (event.isSnow) {
            showSnowFlags();
        } else {
            showRainFlags();
        }
    }

    public TopMapIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class RainToSnowEvent {
        public boolean isSnow;

        public RainToSnowEvent(boolean isSnow) {
            this.isSnow = isSnow;
        }
    }
}
