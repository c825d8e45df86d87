/*
 * Builds the pull-to-refresh header and drives it through its phases. createView assembles a
 * FrameLayout with a CubicCircle and a tip TextView and must come first; onPull shows the circle
 * and feeds it progress; prepareRefresh adds a Lottie view and swaps the circle for it;
 * startRefreshAnimation plays it once, after which endListener installs a looping one. reset
 * removes the Lottie view and returns to the empty circle.
 */
package com.dradenix.swiperefreshlayout;

import android.animation.Animator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.dradenix.lottie.LottieAnimationView;
import com.dradenix.tool.DeviceTool;

import java.util.Random;

/**
 * 这是一个下拉刷新时展示的布局
 */
public class RefreshView implements ViewControl {

    private FrameLayout container;
    private LottieAnimationView lottieView;
    private boolean isSunny;
    private Random random;
    private Context context;
    private CubicCircle circle;
    private TextView tipText;
    private Animator.AnimatorListener endListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The finished view is detached from this listener, cancelled and removed; the
            // replacement from addLottieView gets no listener, so its loop never calls back here.
            lottieView.removeAnimatorListener(this);
            lottieView.cancelAnimation();
            lottieView.removeAllAnimatorListeners();
            container.removeView(lottieView);
            // 第一段动画结束后切换到循环播放的动画
            String name;
            // With isSunny the sun first file is reused for the loop; otherwise the cloud second
            // file follows the cloud first file played before.
            name = isSunny ? "swipe_refresh_layout_white_sun_first.json" : "swipe_refresh_layout_white_cloud_second.json";
            addLottieView(name);
            lottieView.loop(true);
            lottieView.playAnimation();
        }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    /**
     * @param context Context
     */
    public RefreshView(Context context) {
        this.context = context;
    }

    private void addLottieView(String name) {
        // Overwrites lottieView, so reset and the listener act only on the newest view; container
        // must already exist from createView.
        lottieView = new LottieAnimationView(context);
        lottieView.setAnimation(name);
        int size = DeviceTool.dpToPx(28f);
        LayoutParams layoutParams = new LayoutParams(
                size,
                size);
        // A 28dp square, centered 20dp above the bottom, so it sits over the tip text placed 4dp
        // from the bottom.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = DeviceTool.dpToPx(20f);
        container.addView(lottieView, layoutParams);
    }

    private void showLottie() {
        if (circle.getVisibility() == View.VISIBLE) {
            circle.setVisibility(View.GONE);
        }
        // lottieView is null until the first prepareRefresh, hence the null checks here and in
        // showCircle.
        if (lottieView != null && lottieView.getVisibility() != View.VISIBLE) {
            lottieView.setVisibility(View.VISIBLE);
        }
    }

    private void showCircle() {
        if (circle.getVisibility() != View.VISIBLE) {
            circle.setVisibility(View.VISIBLE);
        }
        if (lottieView != null && lottieView.getVisibility() == View.VISIBLE) {
            lottieView.setVisibility(View.GONE);
        }
    }

    @Override
    public View createView() {
        container = new FrameLayout(context);
        circle = new CubicCircle(context);
        // Added without layout params, so FrameLayout gives the circle MATCH_PARENT both ways.
        container.addView(circle);
        tipText = new TextView(context);
        LayoutParams tipTextLp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tipTextLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        tipTextLp.bottomMargin = DeviceTool.dpToPx(4f);
        container.addView(tipText, tipTextLp);
        //设置textView属性
        tipText.setTextColor(0xFFD9D9D9);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        random = new Random();
        return container;
    }

    @Override
    public void startRefreshAnimation() {
        // Needs prepareRefresh first to create lottieView; looping is not enabled here, so the
        // animation plays once and endListener takes over.
        lottieView.playAnimation();
        lottieView.addAnimatorListener(endListener);
    }

    @Override
    public void onPull(float percent) {
        showCircle();
        circle.setPercent(percent);
    }

    /**
     * @param resId 设置tip的文字
     */
    @Override
    public void setTipText(@StringRes int resId) {
        tipText.setText(resId);
    }

    @Override
    public void reset() {
        if (lottieView != null) {
            // The removed view stays referenced by lottieView, so a later showCircle only hides a
            // detached view until prepareRefresh replaces it.
            lottieView.removeAnimatorListener(endListener);
            lottieView.cancelAnimation();
            lottieView.removeAllAnimatorListeners();
            container.removeView(lottieView);
        }
        //show circle
        circle.resetAnimation();
        showCircle();
    }

    /**
     * 头部的高度
     */
    @Override
    public int getHeaderHeight() {
        return DeviceTool.dpToPx(60f);
    }

    @Override
    public int getRefreshDistance() {
        return DeviceTool.dpToPx(60f);
    }

    @Override
    public void prepareRefresh() {
        isSunny = random.nextBoolean();
        // 固定使用云的动画
        isSunny = false;
        String name;
        if (isSunny) {
            name = "swipe_refresh_layout_white_sun_first.json";
        } else {
            name = "swipe_refresh_layout_white_cloud_first.json";
        }
        addLottieView(name);
        showLottie();
    }
}
