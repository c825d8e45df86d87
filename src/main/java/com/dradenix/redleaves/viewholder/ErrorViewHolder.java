/*
 * Shows one full-area state inside a FrameLayout item: an error or empty notice with an icon, a
 * message and an optional action button, a loading indicator, or nothing. setErrorType is the
 * entry point. It records the type and then calls showError, showLoading or hideError. Each of
 * these inflates its layout into the container only once and afterwards just toggles visibility,
 * so the error and loading layouts sit side by side and showing one hides the other. Taps on the
 * action button are routed by the recorded type to the ErrorViewListener callbacks, and type 1
 * checks location permission first.
 */
package com.dradenix.redleaves.viewholder;

import android.Manifest;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.redleaves.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.permission.EasyPermissions;

/**
 * Description: 错误信息ViewHolder.
 */
public class ErrorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * 提示容器.
     */
    private FrameLayout container;

    /**
     * 错误提示布局
     */
    private View errorView;

    /**
     * 错误图标.
     */
    private ImageView errorIcon;

    /**
     * 错误提示信息.
     */
    private TextView errorMessage;

    /**
     * 错误提示次级信息.
     */
    private TextView errorSubMessage;

    /**
     * 错误提示操作区域
     */
    private TextView errorActionView;

    /**
     * Last value passed to setErrorType. onClick reads it at tap time, so the action button does
     * whatever the most recent type maps to, and types without a case in onClick (3, 4, 5 and
     * unknown values) make the tap do nothing.
     */
    private int errorType;

    /**
     * Receives the action callbacks; when it is null, every click handler returns without doing
     * anything.
     */
    private ErrorViewListener listener;

    /**
     * 加载布局.
     */
    private View loadingView;

    /**
     * 加载提醒
     */
    private TextView loadingText;

    /**
     * The container is both the holder's item view and the parent to which the error and loading
     * layouts are added later.
     */
    public ErrorViewHolder(FrameLayout container, ErrorViewListener listener) {
        super(container);
        this.container = container;
        this.listener = listener;
    }

    /**
     * 重试
     */
    private void onRefreshClick() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * 显示错误信息
     *
     * @param message       错误信息.
     * @param subMessage    次级错误信息.
     * @param actionString  行动区域显示信息.
     * @param errorImageRes 错误信息图片.
     */
    private void showError(CharSequence message, CharSequence subMessage, CharSequence actionString, int errorImageRes) {
        // Inflated on first use only, and later calls reuse the same views. Inflating against the
        // container with attachToRoot false gives the right layout params, and addView then
        // attaches the layout exactly once.
        if (errorView == null) {
            errorView = LayoutInflater.from(AppDelegate.getAppContext()).inflate(R.layout.layout_red_leaves_error_info, container, false);
            errorIcon = (ImageView) errorView.findViewById(R.id.iv_icon);
            errorMessage = (TextView) errorView.findViewById(R.id.tv_message);
            errorSubMessage = (TextView) errorView.findViewById(R.id.tv_sub_message);
            errorActionView = (TextView) errorView.findViewById(R.id.tv_action_view);
            errorMessage.setTextColor(AppDelegate.getAppContext().getResources().getColor(R.color.moji_text_color_dark));
            errorSubMessage.setTextColor(AppDelegate.getAppContext().getResources().getColor(R.color.moji_text_color_dark));
            errorActionView.setBackgroundResource(R.drawable.ts_button_background);
            errorActionView.setTextColor(AppDelegate.getAppContext().getResources().getColorStateList(R.color
                    .selector_action_text_white));
            // Only the action view gets this holder as its click listener, which is why onClick
            // compares against errorActionView.
            errorActionView.setOnClickListener(this);
            errorMessage.setGravity(Gravity.CENTER);
            container.addView(errorView);
        }
        errorIcon.setImageResource(errorImageRes);
        errorIcon.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
        errorMessage.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the line's space, so the layout does not shift when the
        // sub message or action is missing; every caller in setErrorType passes null here, so the
        // sub message stays hidden.
        if (!TextUtils.isEmpty(subMessage)) {
            errorSubMessage.setVisibility(View.VISIBLE);
            errorSubMessage.setText(subMessage);
        } else {
            errorSubMessage.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(actionString)) {
            errorActionView.setVisibility(View.VISIBLE);
            errorActionView.setText(actionString);
        } else {
            errorActionView.setVisibility(View.INVISIBLE);
        }
        // Hide the loading layout so that only the error layout shows in the shared container.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both layouts without removing them, so a later show call reuses the views already
     * inflated.
     */
    private void hideError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转添加.
     */
    private void onAddCityClick() {
        if (listener != null) {
            listener.onAddCity();
        }
    }

    /**
     * 定位按钮操作.
     */
    private void onLocationActionClick() {
        //return true表示之前权限得到允许
        if (EasyPermissions.hasPermissions(AppDelegate.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) || EasyPermissions.hasPermissions(AppDelegate.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Reached when either coarse or fine location permission is granted; either one is
            // enough.
            if (this.listener != null) {
                this.listener.onLocate();
            }
        } else {
            if (this.listener != null) {
                // Neither permission is granted, so the listener is asked to request one instead
                // of locating.
                this.listener.onRequestLocationPermission();
            }
        }
    }

    /**
     * 显示加载中.
     */
    private void showLoading() {
        // Inflated once, like the error layout; the spinner gets the dark animated drawable here
        // and stays visible, and later calls only change the text and the layout's visibility.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(AppDelegate.getAppContext()).inflate(R.layout.layout_red_leaves_loading, container, false);
            loadingText = (TextView) loadingView.findViewById(R.id.tv_message);
            ProgressBar pbProgress = (ProgressBar) loadingView.findViewById(R.id.pb_progress);
            pbProgress.setIndeterminateDrawable(AppDelegate.getAppContext().getResources().getDrawable(R.drawable.loading_animated_dark));
            pbProgress.setVisibility(View.VISIBLE);
            loadingText.setTextColor(AppDelegate.getAppContext().getResources().getColor(R.color.moji_text_color_dark));
            container.addView(loadingView);
        }
        loadingText.setVisibility(View.VISIBLE);
        // The text is reset on every call, so whatever loadingText showed before is replaced by
        // the standard loading string.
        loadingText.setText(R.string.loading);
        loadingView.setVisibility(View.VISIBLE);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The action button is visible only for types 1, 2 and 6, which are exactly the cases
        // handled below.
        if (v == errorActionView) {
            switch (errorType) {
                // 无定位权限
                case 1:
                    onLocationActionClick();
                    break;

                // 未定位到城市
                case 6:
                    onAddCityClick();
                    break;

                // 数据为空,点击刷新
                case 2:
                    onRefreshClick();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Stores the type before the null check, so clicks follow the new type even when nothing can
     * be drawn. Types 1, 2 and 6 show an error with a tappable action, 3 shows an error without an
     * action, 4 shows loading and 5 hides everything; other values change no view.
     */
    public void setErrorType(int type) {
        this.errorType = type;
        if (container == null) {
            return;
        }
        switch (type) {
            case 2:
                showError(container.getResources().getString(R.string.empty_data), null, container.getResources()
                        .getString(R.string.red_leaves_click_refresh), R.drawable.view_icon_empty);
                break;
            case 1:
                showError(container.getResources().getString(R.string.red_leaves_no_location), null, container
                        .getResources().getString(R.string.red_leaves_no_location_btn), R.drawable
                        .view_icon_empty_no_city);
                break;
            case 4:
                showLoading();
                break;
            case 5:
                hideError();
                break;
            case 6:
                showError(container.getResources().getString(R.string.red_leaves_no_location_city), null, container
                        .getResources().getString(R.string.red_leaves_add_location_city), R.drawable
                        .view_icon_empty_no_city);
                break;
            case 3: {
                String emptyRecommend = container.getResources().getString(R.string.red_leaves_near_scene_empty);
                SpannableString spannableString = new SpannableString(emptyRecommend);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(DeviceTool.getColor(R.color
                        .red_leaves_span_text_color));
                // Characters 17 to 23 of the resource string are coloured. The indices are fixed,
                // so the string resource in every language must be at least 23 characters long, or
                // setSpan throws IndexOutOfBoundsException.
                spannableString.setSpan(redSpan, 17, 23, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // No action text is passed, so the button stays invisible and this notice offers
                // nothing to tap.
                showError(spannableString, null, null, R.drawable.view_icon_empty);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Callbacks raised from the action button; which one fires depends on the error type and, for
     * type 1, on the current location permission.
     */
    public interface ErrorViewListener {
        /**
         * 已获得定位权限时的操作.
         */
        void onLocate();

        /**
         * 申请定位权限.
         */
        void onRequestLocationPermission();

        /**
         * 前往添加城市.
         */
        void onAddCity();

        /**
         * 刷新.
         */
        void onRefresh();
    }
}
