/*
 * A FrameLayout that wraps at most one content child and switches between that content, a loading
 * view, a status view and a sliding float tip. The loading view and the float tip are inflated
 * once and reused. The status view is removed and inflated again on every status call. Status
 * overloads funnel into applyStatusConfig, then renderStatus, which binds the texts and the action
 * click, positions the views and reveals them through scheduleStatusHide. Loading overloads funnel
 * into showLoadingMessageMode. The layout-level lightMode forces light styling, and each status
 * call stores its mode in layoutMode, which overloads that take no mode then reuse.
 */
package com.dradenix.multiplestatuslayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.dradenix.widget.R;

public class MJMultipleStatusLayout extends FrameLayout {
    public static boolean DEBUG = false;
    /**
     * This is the delay in milliseconds before a retry-style status view is revealed, and it
     * applies only when ENABLE_RETRY_DELAY is true.
     */
    public static int RETRY_DELAY = 100;
    public static boolean ENABLE_RETRY_DELAY = false;
    private View loadingView;
    /**
     * These package-visible child views always point into the current status view, and
     * renderStatus replaces them every time it runs.
     */
    TextView subMessageView;
    private View statusView;
    private View floatTipView;
    private View contentView;
    private View.OnClickListener retryListener;
    TextView actionView;
    ImageView iconView;
    TextView loadingMessageView;
    TextView messageView;

    /**
     * Mode 1 centers the sub-message with the action below it, mode 2 uses the top layout file,
     * and other values use the default layout. The XML attribute sets the starting value, and each
     * applyStatusConfig overwrites it.
     */
    @Layout.Mode
    private int layoutMode;
    private int loadingLayoutRes;
    private int floatTipLayoutRes;
    /**
     * This stays 0 until the float tip is first inflated, and the slide animations use it as their
     * offset.
     */
    private int floatTipHeight = 0;
    private int viewHeight;
    private static final int DEFAULT_LOADING_LAYOUT = R.layout.msl_loading_view;
    private static final int DEFAULT_FLOAT_TIP_LAYOUT = R.layout.msl_float_tip_view;
    /**
     * When true, light styling is forced for loading and status calls, whatever a single call asks
     * for.
     */
    private boolean lightMode;

    /**
     * The scaled value is truncated toward zero. For example, 16 dp at density 2.0 gives 32 px,
     * and 0.7 dp at density 1.5 gives 1.05, which becomes 1.
     */
    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
    }

    /**
     * A resource id of 0 means no drawable, so callers get null and don't need to check first.
     */
    private Drawable getDrawableOrNull(@DrawableRes int resId) {
        return 0 == resId ? null : ContextCompat.getDrawable(getContext(), resId);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * A tap hides the tip first and then forwards the event to the config's listener, if one is
     * set, so the tip is gone even when there is no listener.
     */
    private void bindFloatClick(final FloatViewConfig config, final View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    v.setVisibility(GONE);
                }
                if (config.getClickListener() != null) {
                    config.getClickListener().onClick(v);
                }
            }
        });
    }

    /**
     * A single tip view is inflated on first use and rebound on each later call. Its height is
     * read from resources only at that first inflation.
     */
    private void inflateFloatTip(FloatViewConfig config) {
        if (floatTipView == null) {
            floatTipView = LayoutInflater.from(getContext()).inflate(floatTipLayoutRes, this,
                    false);
            addView(floatTipView);
            floatTipHeight = (int) getResources().getDimension(R.dimen.float_tip_height);
        }
        floatTipView.setVisibility(View.VISIBLE);
        TextView msgView = (TextView) floatTipView.findViewById(R.id.tv_message);
        TextView closeView = (TextView) floatTipView.findViewById(R.id.tv_close);
        msgView.setText(config.getText());
        msgView.setTextColor(config.getTextColor());
        floatTipView.setBackgroundDrawable(config.getBackground());
        // The icons are sized by getScaledDrawable, because setCompoundDrawables draws a drawable
        // at its current bounds.
        msgView.setCompoundDrawables(getScaledDrawable(config.getLeftIconRes()), null,
                getScaledDrawable(config.getRightIconRes()), null);
        bindFloatClick(config, floatTipView);
        bindCloseButton(config, closeView);
        floatTipView.clearAnimation();
        if (config.isAnimated()) {
            long animDuration = config.getAnimDuration();
            long duration = config.getDuration();
            // The animation has three steps in a row: slide down from -floatTipHeight over
            // animDuration, hold at 0 for duration, then slide back up. With the defaults this is
            // 500 + 3000 + 500 = 4000 ms in total.
            ObjectAnimator valAnim = ObjectAnimator.ofFloat(floatTipView, "translationY",
                    -floatTipHeight, 0).setDuration(animDuration);
            ObjectAnimator valAnim2 = ObjectAnimator.ofFloat(floatTipView, "translationY", 0, 0).
                    setDuration(duration);
            ObjectAnimator valAnim3 = ObjectAnimator.ofFloat(floatTipView, "translationY", 0,
                    -floatTipHeight).setDuration(
                    animDuration);
            AnimatorSet set = new AnimatorSet();
            // The tip is hidden on both end and cancel, so it does not stay visible but shifted
            // off screen after the animation stops early.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    floatTipView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    floatTipView.setVisibility(View.GONE);
                }
            });
            set.playSequentially(valAnim, valAnim2, valAnim3);
            set.start();
        } else {
            // Without animation the tip still slides in over animDuration, but it never slides
            // out, so it stays until it is tapped or closed.
            ObjectAnimator valAnim = ObjectAnimator.ofFloat(floatTipView, "translationY",
                    -floatTipHeight, 0);
            valAnim.setDuration(config.getAnimDuration());
            valAnim.start();
        }
    }

    public void showFloatTip(FloatViewConfig config) {
        inflateFloatTip(config);
    }

    public void showLoadingView() {
        showLoadingRes(R.string.loading, false);
    }

    public void showLoadingRes(@StringRes int msgId, boolean lightMode) {
        showLoadingMessageMode(getContext().getString(msgId), lightMode);
    }

    public void showLoadingMessage(String msg) {
        showLoadingMessageMode(msg, false);
    }

    /**
     * If the layout is in light mode, the argument is forced to true, so a false from the caller
     * cannot turn light styling off.
     */
    public void showLoadingMessageMode(String msg, boolean lightMode) {
        // the layout's light mode overrides the argument
        if (this.lightMode) {
            lightMode = true;
        }
        // Because the view is inflated once, the progress drawable is chosen only on the first
        // call. Later calls change only the message text and its color.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(getContext()).inflate(loadingLayoutRes, this, false);
            loadingMessageView = loadingView.findViewById(R.id.tv_message);
            ProgressBar progress = loadingView.findViewById(R.id.pb_progress);
            Drawable drawable = ContextCompat.getDrawable(getContext(), lightMode ? R.drawable.loading_animated_light :
                    R.drawable.loading_animated_dark);
            progress.setIndeterminateDrawable(drawable);
            addView(loadingView);
        }
        loadingMessageView.setText(msg);
        int colorRes = lightMode ? R.color.message_sub_text_color_light : R.color.message_sub_text_color;
        loadingMessageView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        // showLoadingOnly needs loadingView to be non-null, which the inflation above guarantees.
        showLoadingOnly();
    }

    private String getStringById(@StringRes int resId) {
        return getContext().getString(resId);
    }

    /**
     * Both the width and the height are set from the same dimen, so every icon is square. A
     * resource id of 0 returns null, which leaves that side with no icon.
     */
    private Drawable getScaledDrawable(@DrawableRes int resId) {
        Drawable drawable = getDrawableOrNull(resId);
        if (drawable == null) {
            return null;
        }
        drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.icon_drawable_size),
                (int) getResources().getDimension(R.dimen.icon_drawable_size));
        return drawable;
    }

    @Deprecated
    public void showNetworkUnavailable() {
        showNetworkUnavailableListener(retryListener);
    }

    public void showNetworkUnavailableListener(final OnClickListener onClickListener) {
        showNetworkUnavailableMode(onClickListener, layoutMode);
    }

    public void showNetworkUnavailableMode(final OnClickListener onClickListener, @Layout.Mode int mode) {
        String message = getStringById(R.string.network_unaviable);
        showNetworkUnavailableMessage(message, onClickListener, mode);
    }

    /**
     * This uses the same icon and retry label as the no-network state; only the caller's message
     * differs.
     */
    public void showNetworkUnavailableMessage(String message, final OnClickListener onClickListener, @Layout.Mode int mode) {
        applyStatusConfig(lightMode ? R.drawable.view_icon_no_network_light : R.drawable.view_icon_no_network, message, null, mode, getStringById(R.string.click_retry), onClickListener);
    }

    @Deprecated
    public void showNoNetwork() {
        showNoNetworkListener(retryListener);
    }

    public void showNoNetworkView() {
        showNoNetwork();
    }

    public void showNoNetworkListener(final OnClickListener onClickListener) {
        showNoNetworkMode(onClickListener, layoutMode);
    }

    public void showNoNetworkMode(final OnClickListener onClickListener, @Layout.Mode int mode) {
        String message = getStringById(R.string.no_network);
        showNoNetworkMessage(message, onClickListener, mode);
    }

    public void showNoNetworkMessage(String message, final OnClickListener onClickListener, @Layout.Mode int mode) {
        applyStatusConfig(lightMode ? R.drawable.view_icon_no_network_light : R.drawable.view_icon_no_network, message, null, mode, getStringById(R.string.click_retry), onClickListener);
    }

    @Deprecated
    public void showErrorView() {
        showErrorListener(retryListener);
    }

    public void showErrorListener(final OnClickListener onClickListener) {
        showErrorMode(onClickListener, layoutMode);
    }

    /**
     * The mode is also stored by applyStatusConfig, so later overloads that take no mode reuse it.
     */
    public void showErrorMode(final OnClickListener onClickListener, int mode) {
        String message = getStringById(R.string.error_view_hint);
        applyErrorState(message, onClickListener, mode);
    }

    public void showStatusRes(@DrawableRes int errorRes, @StringRes int strRes, @StringRes int subRes) {
        showStatusView(errorRes, getContext().getString(strRes), getContext().getString(subRes));
    }

    /**
     * This passes mode 0 and no action text or listener.
     */
    public void showStatusView(@DrawableRes @NonNull int errorRes, @NonNull String strInfo, @Nullable String subInfo) {
        showStatusAction(errorRes, strInfo, subInfo, null, null);
    }

    public void showStatusMode(@DrawableRes @NonNull int errorRes, @NonNull String strInfo, @Nullable String subInfo, int mode) {
        applyStatusConfig(errorRes, strInfo, subInfo, mode, null, null);
    }

    /**
     * The mode is written to layoutMode before the config is built, so an overload with no mode
     * called later, such as showEmptyView, reuses it. The builder takes the layout's lightMode,
     * not a value given per call.
     */
    public void applyStatusConfig(@DrawableRes @NonNull int errorRes, @NonNull String strInfo, @Nullable String subInfo, int mode, @Nullable String actionInfo, @Nullable OnClickListener actionListener) {
        layoutMode = mode;
        StatusViewConfig.StatusViewBuild b = new StatusViewConfig.StatusViewBuild(getContext());
        b.setIconRes(errorRes);
        b.setText(strInfo);
        b.setSubText(subInfo);
        b.setLightMode(lightMode);
        b.setLayoutMode(layoutMode);
        b.setButton(actionInfo, actionListener);
        renderStatus(b.build());
    }

    public void showStatusAction(@DrawableRes @NonNull int errorRes, @NonNull String strInfo, @Nullable String subInfo, @Nullable String actionInfo, @Nullable OnClickListener actionListener) {
        applyStatusConfig(errorRes, strInfo, subInfo, 0, actionInfo, actionListener);
    }

    /**
     * The old status view is removed and a new one is inflated on every call, so listeners or
     * styles set on the previous views are lost. The views stay invisible from resetStatusViews
     * until layoutStatus reveals them.
     */
    protected void renderStatus(StatusViewConfig config) {
        if (statusView != null) {
            removeView(statusView);
        }
        // Only mode 2 picks the top layout file.
        if (isTopLayout(config)) {
            statusView = LayoutInflater.from(getContext()).inflate(R.layout.msl_status_view_top, this, false);
        } else {
            statusView = LayoutInflater.from(getContext()).inflate(R.layout.msl_status_view, this, false);
        }
        iconView = (ImageView) statusView.findViewById(R.id.iv_icon);
        messageView = (TextView) statusView.findViewById(R.id.tv_message);
        subMessageView = (TextView) statusView.findViewById(R.id.tv_sub_message);
        actionView = (TextView) statusView.findViewById(R.id.tv_action_view);
        addView(statusView);
        // The reset has to come before binding: bindMessages only sets the visibility of the views
        // it fills and can enlarge the sub-message text.
        resetStatusViews();
        iconView.setImageDrawable(config.getIcon());
        bindMessages(messageView, subMessageView, config);
        if (config.isLightMode()) {
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_half_widget));
            subMessageView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_half_widget));
        } else {
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.message_text_color));
            subMessageView.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.message_sub_text_color));
        }
        // With no button, the action view keeps the INVISIBLE state set by the reset, so it still
        // takes up space.
        if (config.isHasButton()) {
            actionView.setVisibility(VISIBLE);
            actionView.setText(config.getButtonText());
            if (config.isLightMode()) {
                actionView.setBackgroundResource(R.drawable.selector_action_btn_white);
                actionView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_action_text_white));
            } else {
                actionView.setBackgroundResource(R.drawable.selector_action_btn);
                actionView.setTextColor(ContextCompat.getColorStateList(getContext(), R
                        .color
                        .selector_action_text));
            }
        }
        // A click listener can still be bound here even when the action view is hidden.
        bindActionClick(config);
        layoutStatus(config);
    }

    public void showStatusTop(@DrawableRes @NonNull int errorRes, @NonNull String strInfo, @Nullable String subInfo, @Nullable String actionInfo, @Nullable OnClickListener actionListener) {
        // This passes mode 1, so layoutStatus centers the sub-message and the default layout file
        // is used, not the top one.
        applyStatusConfig(errorRes, strInfo, subInfo, 1, actionInfo, actionListener);
    }

    private boolean isTopLayout(StatusViewConfig config) {
        return config.getLayoutMode() == 2;
    }

    private void resetStatusViews() {
        statusView.setVisibility(INVISIBLE);
        messageView.setVisibility(INVISIBLE);
        subMessageView.setVisibility(INVISIBLE);
        actionView.setVisibility(INVISIBLE);
        messageView.setText("");
        subMessageView.setText("");
        actionView.setText("");
        // This puts back the normal content text size, which bindMessages may have raised to title
        // size on an earlier render.
        subMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.msl_info_content_text_size));
    }

    public View getFloatTipView() {
        return floatTipView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getStatusView() {
        return statusView;
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showContent() {
        showContentView();
    }

    /**
     * The float tip is not touched here, so it keeps running its own animation or stays visible.
     */
    public void showContentView() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (statusView != null) {
            statusView.setVisibility(INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isLoading() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows only the loading view. The loading view must already be inflated.
     */
    private void showLoadingOnly() {
        loadingView.setVisibility(View.VISIBLE);
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The close view is optional in the tip layout. When present, it hides the tip whether or not
     * an animation is running.
     */
    private void bindCloseButton(FloatViewConfig config, TextView closeView) {
        if (closeView != null) {
            closeView.setVisibility(config.isCloseVisible() ? VISIBLE : GONE);
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (floatTipView != null) {
                        floatTipView.setVisibility(GONE);
                    }
                }
            });
        }
    }

    /**
     * Called only after renderStatus has created statusView.
     */
    private void showStatusOnly() {
        statusView.setVisibility(View.VISIBLE);
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindActionClick(StatusViewConfig config) {
        // The config's listener takes priority. If it is null, the layout-wide retry listener is
        // used, and if both are null the action view has no listener.
        if (config.getClickListener() != null) {
            actionView.setOnClickListener(config.getClickListener());
        } else if (retryListener != null) {
            actionView.setOnClickListener(retryListener);
        }
    }

    /**
     * With both texts, the message and the sub-message each show their own text. With only the
     * main text, that text moves into the sub-message slot at title size, so ("No data", null)
     * shows "No data" in the sub-message view. With no main text, both stay invisible from the
     * reset.
     */
    private void bindMessages(TextView tvMessage, TextView tvSubMessage, StatusViewConfig config) {
        if (config.isHasText() && config.isHasSubText()) {
            tvMessage.setVisibility(VISIBLE);
            tvMessage.setText(config.getText());
            tvSubMessage.setVisibility(VISIBLE);
            tvSubMessage.setText(config.getSubText());
        }
        if (config.isHasText() && !config.isHasSubText()) {
            tvMessage.setVisibility(GONE);
            tvMessage.setText("");
            tvSubMessage.setVisibility(VISIBLE);
            tvSubMessage.setText(config.getText());
            tvSubMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.msl_info_title_text_size));
        }
    }

    /**
     * Despite its name, this reveals the status view. It does so at once unless the delay is
     * enabled, the action view is visible and its text equals the click-retry string. Only then is
     * the reveal posted RETRY_DELAY ms later (100 by default), and the previous content or loading
     * view stays visible until it runs.
     */
    private void scheduleStatusHide(StatusViewConfig config) {
        if (!ENABLE_RETRY_DELAY ||
                (actionView.getVisibility() != View.VISIBLE) ||
                (!getStringById(R.string.click_retry)
                        .equals(actionView.getText().toString()))) {
            showStatusOnly();
        } else {
            actionView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStatusOnly();
                }
            }, RETRY_DELAY);
        }
    }

    private void layoutStatus(StatusViewConfig config) {
        // Modes other than 1 keep the positions defined in the inflated layout.
        if (config.getLayoutMode() != 1) {
            scheduleStatusHide(config);
            return;
        }
        // mode 1: sub message centered in the parent, action view right below it
        RelativeLayout.LayoutParams subParams = (RelativeLayout.LayoutParams) subMessageView
                .getLayoutParams();
        RelativeLayout.LayoutParams actionParams = (RelativeLayout.LayoutParams) actionView
                .getLayoutParams();
        // A rule set to 0 removes that rule: ABOVE is cleared here and CENTER_IN_PARENT is cleared
        // on the action view, so the two rules do not fight the new positions.
        subParams.addRule(RelativeLayout.ABOVE, 0);
        subParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        actionParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        actionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        actionParams.addRule(RelativeLayout.BELOW, subMessageView.getId());
        scheduleStatusHide(config);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after XML inflation and before any loading or status views are added, so only
        // children declared in XML are counted. Exactly one becomes the content view, more than
        // one throws, and none leaves contentView null.
        int realChildCount = getChildCount();
        if (realChildCount > 1) {
            throw new IllegalStateException("this layout can not contains more than one child");
        } else if (realChildCount == 1) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        if (DEBUG) {
            String msg = "onSizeChanged: " + viewHeight;
        }
    }


    /**
     * This uses the last stored layoutMode.
     */
    public void showEmpty() {
        showEmptyView(R.string.empty_data);
    }

    public void showEmptyRes(@StringRes int resId, @Layout.Mode int mode) {
        showEmptyMessage(getStringById(resId), mode);
    }

    /**
     * The empty state passes no action text.
     */
    public void showEmptyMessage(String msg, @Layout.Mode int mode) {
        showStatusMode(R.drawable.view_icon_empty, msg, null, mode);
    }

    /**
     * This needs a status view to be rendered first, because actionView is null until the first
     * renderStatus. The next status call inflates a fresh action view, which drops this background
     * and text color.
     */
    @SuppressLint("ResourceType")
    public void setActionTextBG(@DimenRes int resId) {
        actionView.setBackgroundResource(resId);
        actionView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_action_text_white));
    }

    /**
     * Passing true does nothing, and a false only hides the current icon view; the next status
     * render inflates a visible one.
     */
    public void setIconVisible(boolean isVisble) {
        if (!isVisble) {
            if (iconView != null) {
                iconView.setVisibility(GONE);
            }
        }
    }

    /**
     * The margin is in dp and is converted to px, so 16 at density 2.0 gives 32 px on each side.
     * This does nothing before the first status render and is lost on the next one.
     */
    public void setLeftRightMargin(int margin) {
        if (subMessageView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subMessageView.getLayoutParams();
            lp.leftMargin = dp2px(margin);
            lp.rightMargin = dp2px(margin);
            subMessageView.setLayoutParams(lp);
        }
    }

    /**
     * This affects only later show calls. An already inflated loading view keeps its progress
     * drawable.
     */
    public void setLightMode(boolean lightMode) {
        this.lightMode = lightMode;
    }

    /**
     * This listener is used by the deprecated show methods and by showErrorMessage, and it is the
     * fallback in bindActionClick when a status call gives no listener of its own.
     */
    public void setOnRetryClickListener(OnClickListener listener) {
        retryListener = listener;
    }

    public void setSubMessageGravity(int gravity) {
        if (subMessageView != null) {
            subMessageView.setGravity(gravity);
        }
    }

    public void showEmptyView(@StringRes int resId) {
        showEmptyRes(resId, layoutMode);
    }

    public void showErrorView(@StringRes int strId) {
        showErrorRes(strId, layoutMode);
    }

    public void showEmptyView(String msg) {
        showEmptyMessage(msg, layoutMode);
    }


    public void showError() {
        showErrorView();
    }

    public void showErrorRes(@StringRes int resId, @Layout.Mode int mode) {
        showErrorMessage(getStringById(resId), mode);
    }

    public void showErrorMessage(String msg, @Layout.Mode int mode) {
        applyErrorState(msg, retryListener, mode);
    }

    public void showErrorMessageListener(String message, final OnClickListener onClickListener) {
        applyErrorState(message, onClickListener, layoutMode);
    }

    public void showErrorView(String msg) {
        showErrorMessage(msg, layoutMode);
    }

    /**
     * The layoutMode parameter hides the field of the same name, but applyStatusConfig still
     * copies it into the field.
     */
    public void applyErrorState(String message, final OnClickListener onClickListener, int layoutMode) {
        applyStatusConfig(lightMode ? R.drawable.view_icon_error_light : R.drawable.view_icon_error, message, null, layoutMode, getStringById(R.string.click_retry), onClickListener);
    }

    public MJMultipleStatusLayout(Context context) {
        this(context, null);
    }

    public MJMultipleStatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MJMultipleStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A default style resource of 0 means the values come only from the XML attributes and the
        // defStyleAttr theme attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MJMultipleStatusLayout,
                defStyleAttr, 0);
        loadingLayoutRes = a.getResourceId(R.styleable.MJMultipleStatusLayout_loadingView,
                DEFAULT_LOADING_LAYOUT);
        // The float tip always uses its own default layout, whatever loading layout is set.
        floatTipLayoutRes = DEFAULT_FLOAT_TIP_LAYOUT;
        lightMode = a.getBoolean(R.styleable.MJMultipleStatusLayout_isLightMode, false);
        // The starting mode defaults to 0, which uses the default status layout file without
        // changing its rules.
        layoutMode = a.getInt(R.styleable.MJMultipleStatusLayout_layoutMode, 0);
        a.recycle();

        Utils.init(getContext());
    }
}
