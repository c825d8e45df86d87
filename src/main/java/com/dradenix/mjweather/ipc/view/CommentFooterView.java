/*
 * A footer for lists that shows one of four loading states: loading, failed, more available, or
 * nothing more. Each show method records an int state code, toggles the progress and arrow views,
 * and picks text and color. The text comes from a custom string when one is set, or else from a
 * built-in resource. The color comes from a per-state color resource when it is non-zero, or else
 * from the shared textColor. Text, color and visibility setters only store values, so they take
 * effect on the next show call. canLoadMore reads the stored state so callers can decide whether
 * to fetch again.
 */
package com.dradenix.mjweather.ipc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjweather.ipc.R;
import com.dradenix.tool.DeviceTool;

/**
 * 列表底部的加载状态view，支持显示加载中、加载更多、已加载全部和失败重试
 */
public class CommentFooterView extends RelativeLayout {

    private View loadingView;
    private View arrowView;
    private TextView footerTextView;
    private View rootView;
    private RelativeLayout footerRoot;
    /**
     * 文字颜色
     */
    private int textColor = R.color.c_80_1a1a1a;
    /**
     * Custom per-state strings. An empty or null value falls back to the matching built-in string
     * resource.
     */
    private String loadingText;
    private String failText;
    private String doneText;
    private String noMoreText;
    /**
     * Per-state color resource ids. Zero means unset, and the shared textColor resource is used
     * instead.
     */
    private int loadingTextColor;
    private int failTextColor;
    private int doneTextColor;
    private int noMoreTextColor;
    //由于网络因素设置的文案
    private String failTextByNet;


    /**
     * 控制进度条和点击箭头的显示隐藏
     */
    private boolean loadingVisible = true;
    private boolean arrowVisible = true;

    /**
     * 当前状态
     */
    private int state;

    public CommentFooterView(Context context) {
        super(context);
        initView(context);
    }

    public CommentFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommentFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the footer layout into this view and caches its children. It runs in every
     * constructor, so the view fields are non-null once construction finishes.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_comment_footer, this);

        loadingView = findViewById(R.id.pb_loading);
        arrowView = findViewById(R.id.iv_arrow);
        footerTextView = findViewById(R.id.tv_footer);
        rootView = findViewById(R.id.ll_root);
        // The arrow starts hidden. Only showLoadMore can make it visible, and only when
        // arrowVisible is true.
        arrowView.setVisibility(GONE);
        footerRoot = findViewById(R.id.footer_root);
    }

    /**
     * State codes used here: 1 loading, 2 failed, 3 more available, 4 no more. A failed load still
     * counts as loadable, so a retry is allowed.
     */
    public boolean canLoadMore() {
        return state == 3 || state == 2;//3为可以加载更多，2为加载失败
    }

    public void showLoadMore() {
        state = 3;
        loadingView.setVisibility(GONE);
        if (arrowVisible)
            arrowView.setVisibility(VISIBLE);
        else
            arrowView.setVisibility(GONE);
        if (!TextUtils.isEmpty(doneText))
            footerTextView.setText(doneText);
        else
            footerTextView.setText(R.string.footer_load_more);
        // For example, with doneTextColor left at 0, the text takes the textColor resource. That
        // is c_80_1a1a1a unless setTextColor replaced it.
        if (doneTextColor == 0)
            footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), textColor));
        else
            footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), doneTextColor));
    }

    /**
     * The text depends on the network check. When the network is up, it is failText, or
     * footer_fail if failText is empty. When it is down, it is failTextByNet, or fail_by_net if
     * that is empty. So failText is never shown offline.
     */
    public void showFail() {
        state = 2;
        loadingView.setVisibility(GONE);
        arrowView.setVisibility(GONE);
        if (!TextUtils.isEmpty(failText)) {
            if (DeviceTool.isNetworkAvailable())
                footerTextView.setText(failText);
            else if (!TextUtils.isEmpty(failTextByNet)) {
                footerTextView.setText(failTextByNet);
            } else {
                footerTextView.setText(R.string.fail_by_net);
            }
        } else {
            if (DeviceTool.isNetworkAvailable())
                footerTextView.setText(R.string.footer_fail);
            else if (!TextUtils.isEmpty(failTextByNet)) {
                footerTextView.setText(failTextByNet);
            } else {
                footerTextView.setText(R.string.fail_by_net);
            }
        }
        if (failTextColor == 0)
            footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), textColor));
        else
            footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), failTextColor));
    }

    /**默认显示没有网络文案*/
    public void showFailByNet() {
        // Uses the same state code as showFail, so canLoadMore still returns true after a network
        // failure. It skips the network check and always shows the offline text.
        state = 2;
        loadingView.setVisibility(GONE);
        arrowView.setVisibility(GONE);
        if (!TextUtils.isEmpty(failTextByNet)) {
            footerTextView.setText(failTextByNet);
        } else {
            footerTextView.setText(R.string.fail_by_net);
        }
        if (failTextColor == 0) {
            footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), textColor));
        } else {
            footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), failTextColor));
        }
    }

    /**
     * The progress view appears only while loadingVisible is true. The arrow is always hidden
     * during loading.
     */
    public void showLoading() {
        state = 1;
        if (loadingVisible)
            loadingView.setVisibility(VISIBLE);
        else
            loadingView.setVisibility(GONE);
        arrowView.setVisibility(GONE);
        if (!TextUtils.isEmpty(loadingText))
            footerTextView.setText(loadingText);
        else
            footerTextView.setText(R.string.footer_loading);
        if (loadingTextColor == 0)
            footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), textColor));
        else
            footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), loadingTextColor));
    }

    /**
     * State 4 is the only code that makes canLoadMore return false.
     */
    public void showNoMore() {
        state = 4;
        loadingView.setVisibility(GONE);
        arrowView.setVisibility(GONE);
        if (!TextUtils.isEmpty(noMoreText))
            footerTextView.setText(noMoreText);
        else
            footerTextView.setText(R.string.footer_no_more);
        if (noMoreTextColor == 0)
            footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), textColor));
        else
            footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), noMoreTextColor));
    }

    /**
     * Codes 1 to 4 map to the matching show method. Code 5 shows the offline text but stores state
     * 2. Any other value changes nothing.
     */
    public void showState(int state) {
        switch (state) {
            case 1:
                showLoading();
                break;
            case 2:
                showFail();
                break;
            case 3:
                showLoadMore();
                break;
            case 4:
                showNoMore();
                break;
            case 5:
                showFailByNet();
                break;
        }
    }

    /**
     * These flags are read only by showLoadMore and showLoading, so they take effect on the next
     * such call.
     */
    public void setArrowVisible(boolean visible) {
        arrowVisible = visible;
    }

    public void setLoadingVisible(boolean visible) {
        loadingVisible = visible;
    }

    /**
     * Applies the color to the inner footer_root view instead of this view itself. Unlike the
     * other color setters, it takes a color int rather than a resource id.
     */
    @Override
    public void setBackgroundColor(int color) {
        footerRoot.setBackgroundColor(color);
    }

    public void setDoneText(String doneText) {
        this.doneText = doneText;
    }

    public void setDoneTextColor(int doneTextColor) {
        this.doneTextColor = doneTextColor;
    }

    public void setFailText(String failText) {
        this.failText = failText;
    }

    public void setFailTextByNet(String failTextByNet) {
        this.failTextByNet = failTextByNet;
    }

    public void setFailTextColor(int failTextColor) {
        this.failTextColor = failTextColor;
    }

    public void setFooterMinHeight(int minHeight) {
        rootView.setMinimumHeight(DeviceTool.dpToPx(minHeight));
    }

    /**
     * The value is in dp and is converted to pixels. It overwrites the height in the existing
     * layout params of ll_root.
     */
    public void setFooterViewHeight(int rowHeight) {
        rootView.getLayoutParams().height = DeviceTool.dpToPx(rowHeight);
        invalidate();
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public void setLoadingTextColor(int loadingTextColor) {
        this.loadingTextColor = loadingTextColor;
    }

    public void setNoMoreText(String noMoreText) {
        this.noMoreText = noMoreText;
    }

    public void setNoMoreTextColor(int noMoreTextColor) {
        this.noMoreTextColor = noMoreTextColor;
    }

    /**
     * Applies the color right away and also stores it as the fallback used by every state whose
     * own color is 0.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        footerTextView.setTextColor(DeviceTool.getColorFromContext(getContext(), textColor));
    }

    public void setTextSize(int size) {
        footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Mirrors visibility onto ll_root as well. rootView stays null until initView has run, so
     * calls made before that only affect this view.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (rootView != null)
            rootView.setVisibility(visibility);
    }
}
