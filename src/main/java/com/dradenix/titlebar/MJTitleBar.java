/*
 * A custom Android title bar that stacks a status-bar spacer above a fixed-height bar and lays out
 * its children by hand. There is a left container (back icon, optional left text, optional right
 * icon), a right container of actions, a full-width centre container (title, subtitle or a custom
 * view), and a one-pixel divider. The XML attributes are read once during construction;
 * initMetrics must run before initViews because the child sizes depend on titleBarHeight.
 * onMeasure and onLayout use statusBarHeight and screenWidth to place these children. Actions
 * built from ActionIcon, ActionText or ActionView objects go into the right container, and their
 * clicks are forwarded back to the Action.
 */
package com.dradenix.titlebar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateColor;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.widget.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Clicks on the back icon, the right icon and the left text all come to this class's onClick,
 * which tells them apart by view identity.
 */
public class MJTitleBar extends ViewGroup implements View.OnClickListener {

    private static final int defaultStatusBarColor = Color.argb(255, 50, 50, 50);
    private static final int defaultTitleColor = Color.argb(255, 50, 50, 50);
    private static final int defaultLeftTextColor = Color.argb(255, 50, 50, 50);
    /**
     * The same grey as the title colour, with about half alpha.
     */
    private static final int defaultSubTitleColor = Color.argb(127, 50, 50, 50);
    @StringRes
    private static final int emptyTextRes = R.string.action_empty;
    @DrawableRes
    private static final int defaultBackIconRes = R.drawable.icon_title_black_back;

    /**
     * Stays 0 unless matchStatusBar is set. It is filled from DeviceTool at construction and again
     * from window insets on attach, and it offsets every child except the status bar view.
     */
    private int statusBarHeight = 0;
    /**
     * The height of the bar below the status bar, 48dp by default. It is also the side length of
     * the square icon slots.
     */
    private int titleBarHeight;
    /**
     * When true, onLayout pads the centre container by the wider of the two side containers on
     * both sides, so the title stays centred on screen.
     */
    private boolean centerPaddingSymmetric = true;

    /**
     * Screen width in pixels. The centre and right containers are placed against it instead of
     * against this view's own width. It is refreshed on configuration change.
     */
    private int screenWidth;

    /**
     * Holds three children in order: the back icon, the left text (GONE at first) and the right
     * icon (GONE at first).
     */
    private LinearLayout leftContainer;
    private ImageView backIconView;
    private TextView leftTextView;
    private ImageView rightIconView;

    /**
     * Holds the action views or the single right text view. It is anchored to the right edge of
     * the screen.
     */
    private LinearLayout rightContainer;

    private LinearLayout centerContainer;
    private TextView titleView;
    private TextView subTitleView;
    private View customTitleView;
    private View statusBarView;
    private View dividerView;
    private boolean marquee;
    private OnClickBack backClickCallback;
    private int leftMargin;
    private int rightMargin;

    private String leftText;
    private String titleText;
    private String subTitleText;
    private float titleSize;
    private float subTitleSize;
    private float actionTextSize;
    private int titleTextColor;
    private int subTitleTextColor;
    @ColorInt
    private int actionTextColor;
    @DrawableRes
    private int backIconRes;
    @DrawableRes
    int rightIconRes;
    private int statusBarColor;
    private boolean matchStatusBar;
    private boolean useCloseImage;
    private boolean withMarginRight;
    private boolean useBottomLine;
    private Drawable background;
    private OnClickListener rightIconClickListener;
    View.OnClickListener leftTextClickListener;

    /**
     * Marquee scrolling needs an infinite repeat count, a selected view and a width cap. Turning
     * marquee off only switches to end-ellipsis and leaves the selection and the max width as they
     * were.
     */
    private void updateTitleEllipsize() {
        if (marquee) {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSelected(true);
            // Caps the title at half the screen, so on a 1080px-wide screen it scrolls inside
            // 540px.
            titleView.setMaxWidth((int) (DeviceTool.getScreenWidth() * 0.5f));
        } else {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Uses the system display density, not this view's context. With density 3, 15dp gives
     * 15*3+0.5 = 45.5, which is truncated to 45.
     */
    public static int dipToPx(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public MJTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MJTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * 要添加一个ActionView，ActionView是一个对象，包含一个View和自定义长度，Action需要放在ActionList里面，使用addActions方法
     */
    public static abstract class ActionView implements Action {
        /**
         * The view is handed over as it is. createActionView gives it a new click listener, and
         * addActionAt uses width as its pixel width.
         */
        private View view;
        private int width;

        public ActionView(View view, int width) {
            this.view = view;
            this.width = width;
        }

        public View getView() {
            return view;
        }

        public int getWidth() {
            return width;
        }
    }

    public interface Action {
        void onClick(View view);
    }

    /**
     * 要添加TEXT Action, 需要一个文字包含在Action对象里面，Action需要放在ActionList里面，使用addActions方法
     */
    public static abstract class ActionText implements Action {
        private String text;

        public ActionText(@StringRes int textRes) {
            text = Utils.getString(textRes);
        }

        public ActionText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setTextRes(@StringRes int textRes) {
            text = Utils.getString(textRes);
        }
    }


    /**
     * 要添加图标Action, 需要一个资源ID，Action需要放在ActionList里面，使用addActions方法
     */
    public static abstract class ActionIcon implements Action {
        private int iconRes;

        public ActionIcon(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    /**
     * addActions adds the entries one by one in list order, appending each to the end of the right
     * container.
     */
    public static class ActionList extends LinkedList<Action> {
    }

    /**
     * If the dimension read from the TypedArray differs from the numeric default, it is treated as
     * pixels and converted to sp. Otherwise the default itself is returned as an sp value. So with
     * no attribute, the title size is 16sp, and a 48px attribute becomes pxToSp(48). A pixel value
     * exactly equal to the default also passes through unchanged.
     */
    private float resolveDimension(float defaultSize, int resId) {
        float dimen;
        if (defaultSize != resId) {
            dimen = DeviceTool.pxToSp(defaultSize);
        } else {
            dimen = resId;
        }
        return dimen;
    }

    /**
     * Each action is wrapped in a view whose click calls onClick with that view. An ActionView's
     * own view is used as it is, so any click listener already on it is replaced. Any Action of
     * another type throws an exception.
     */
    private View createActionView(final Action action) {
        View ret;
        if (action instanceof ActionIcon) {
            ActionIcon imageAction = (ActionIcon) action;
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(new MJStateDrawable(imageAction.getIconRes()));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            ret = imageView;
        } else if (action instanceof ActionText) {
            ActionText actionText = (ActionText) action;
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText(actionText.getText());
            textView.setTextSize(actionTextSize);
            textView.setTextColor(MJStateColor.fromColor(actionTextColor));
            ret = textView;
        } else if (action instanceof ActionView) {
            ActionView actionView = (ActionView) action;
            ret = actionView.getView();
        } else {
            throw new IllegalStateException("add action must be one of the" +
                    " ActionIcon|ActionText|ActionView. Need to be the " +
                    "implementation of Action");
        }
        // The Action receives the clicked view itself, so one Action instance can tell which of
        // its views was clicked.
        ret.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.onClick(view);
            }
        });
        return ret;
    }

    private void init(Context context, AttributeSet attr, int defStyle) {
        // The order matters. Metrics set titleBarHeight, attributes set withMarginRight and the
        // colours, and initViews reads all of them.
        initMetrics();
        initAttributes(attr, defStyle);
        // The right margin is 15dp only when mjWithMarginRight is true. onLayout subtracts it from
        // the right container's left edge.
        rightMargin = dipToPx(withMarginRight ? 15 : 0);
        initViews(context);
    }

    private void initAttributes(AttributeSet attr, int defStyle) {
        // The TypedArray is recycled straight after reading, so every value needed later is copied
        // into fields in readAttributes.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attr, R.styleable.MJTitleBar, defStyle, 0);
        readAttributes(typedArray);
        typedArray.recycle();
    }

    private void readAttributes(TypedArray typedArray) {

        leftText = typedArray.getString(R.styleable.MJTitleBar_mjTbLeftText);
        titleText = typedArray.getString(R.styleable.MJTitleBar_mjTbTitleText);
        subTitleText = typedArray.getString(R.styleable.MJTitleBar_mjTbSubTitleText);

        float defaultLeftSize = typedArray.getDimension(R.styleable.MJTitleBar_mjTbLeftTextSize, 15);
        float defaultTitleSize = typedArray.getDimension(R.styleable.MJTitleBar_mjTbTitleTextSize, 16);
        float defaultSubTitleSize = typedArray.getDimension(R.styleable.MJTitleBar_mjTbSubTitleTextSize, 11);
        typedArray.getDimension(R.styleable.MJTitleBar_mjTbLeftTextDrawablePaddingSize, 10);
        resolveDimension(defaultLeftSize, 15);
        titleSize = resolveDimension(defaultTitleSize, 16);
        subTitleSize = resolveDimension(defaultSubTitleSize, 11);
        float defaultActionTextSize = typedArray.getDimension(R.styleable.MJTitleBar_mjTbActionTextSize, 15);
        actionTextSize = resolveDimension(defaultActionTextSize, 15);
        titleTextColor = typedArray.getColor(R.styleable.MJTitleBar_mjTbTitleTextColor, defaultTitleColor);
        subTitleTextColor = typedArray.getColor(R.styleable.MJTitleBar_mjTbSubTitleTextColor, defaultSubTitleColor);
        typedArray.getColor(R.styleable.MJTitleBar_mjTbLeftTextColor, defaultLeftTextColor);
        actionTextColor = typedArray.getColor(R.styleable.MJTitleBar_mjTbActionTextColor, defaultLeftTextColor);
        statusBarColor = typedArray.getColor(R.styleable.MJTitleBar_mjTbStatusBarColor, defaultStatusBarColor);
        // With no background attribute, the bar is white. initViews later checks this drawable to
        // decide whether the bar is transparent.
        background = typedArray.getDrawable(R.styleable.MJTitleBar_mjTbBackground);
        if (background == null) {
            background = new ColorDrawable(Color.WHITE);
        }
        // matchStatusBar defaults to true, so by default the bar reserves space for the status bar
        // on KitKat and later.
        matchStatusBar = typedArray.getBoolean(R.styleable.MJTitleBar_mjTbMatchStatusBar, true);
        marquee = typedArray.getBoolean(R.styleable.MJTitleBar_mjTbMarquee, false);
        withMarginRight = typedArray.getBoolean(R.styleable.MJTitleBar_mjWithMarginRight, false);
        backIconRes = typedArray.getResourceId(R.styleable.MJTitleBar_mjTbLeftTextIcon, defaultBackIconRes);
        typedArray.getResourceId(R.styleable.MJTitleBar_mjTbImageViewMarginLeft, 15);

        useCloseImage = typedArray.getBoolean(R.styleable.MJTitleBar_mjTbUseCloseImage, false);
        useBottomLine = typedArray.getBoolean(R.styleable.MJTitleBar_mjTbUseBottomLine, true);

        // A missing or empty left text falls back to the action_empty string resource.
        if (TextUtils.isEmpty(leftText)) {
            leftText = getContext().getString(emptyTextRes);
        }
    }

    private void initMetrics() {

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        dipToPx(8);
        leftMargin = dipToPx(0);
        // The default bar height: with density 3, 48dp is 144px.
        titleBarHeight = dipToPx(48);

    }

    private void initViews(Context context) {

        backIconView = new ImageView(context);
        leftTextView = new TextView(context);
        leftTextView.setVisibility(GONE);
        rightIconView = new ImageView(context);
        centerContainer = new LinearLayout(context);
        leftContainer = new LinearLayout(context);
        rightContainer = new LinearLayout(context);
        dividerView = new View(context);
        statusBarView = new View(context);

        // The right container is as wide as its content and as tall as the parent. The left
        // container is given exactly titleBarHeight of height.
        LayoutParams actionParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
        );
        LayoutParams leftContainerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, titleBarHeight
        );


        titleView = new TextView(context);
        subTitleView = new TextView(context);

        centerContainer.addView(titleView);
        centerContainer.addView(subTitleView);
        centerContainer.setGravity(Gravity.CENTER);
        centerContainer.setOrientation(LinearLayout.VERTICAL);


        titleView.setTextSize(titleSize);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        updateTitleEllipsize();
        titleView.setTextColor(titleTextColor);
        titleView.setText(titleText);


        subTitleView.setTextSize(subTitleSize);
        subTitleView.setSingleLine();
        subTitleView.setGravity(Gravity.CENTER);
        subTitleView.setEllipsize(TextUtils.TruncateAt.END);
        subTitleView.setTextColor(subTitleTextColor);
        // The subtitle starts hidden and is shown only when the attribute gave non-empty text.
        subTitleView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitleText);
        }


        // Black at 10% alpha gives a faint line. Its 1px height comes from mDividerParams below.
        dividerView.setBackgroundColor(Color.BLACK);
        dividerView.setAlpha(0.1f);
        if (!useBottomLine) {
            hideDivider();
        }


        // Only a first estimate: on API 23 and later, onAttachedToWindow replaces it with the
        // inset-based height.
        if (matchStatusBar && DeviceTool.isKitKatOrLater()) {
            statusBarHeight = DeviceTool.getStatusBarHeight();
        }

        //如果背景色是transparent，则不显示分割线
        if (background != null && background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == 0) {
            // Only a ColorDrawable whose colour is 0 counts as transparent. In that case the
            // status bar strip is made transparent too, overriding the mjTbStatusBarColor
            // attribute.
            statusBarColor = Color.TRANSPARENT;
            hideDivider();
        }

        statusBarView.setBackgroundColor(statusBarColor);
        LayoutParams statusBarParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, statusBarHeight
        );

        // The centre container is added first. Later children are drawn on top and get touches
        // first, so the side containers stay clickable above the full-width centre.
        addView(centerContainer);
        addView(statusBarView, statusBarParams);

        LayoutParams mDividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        addView(dividerView, mDividerParams);

        addView(rightContainer, actionParams);
        addView(leftContainer, leftContainerParams);

        // Both icons route through onClick. The right icon stays GONE until setRightIcon shows it.
        backIconView.setOnClickListener(this);
        rightIconView.setOnClickListener(this);

        backIconView.setImageDrawable(new MJStateDrawable(backIconRes));


        // Each slot in the left container is a titleBarHeight square. This includes the left text,
        // whose width does not grow with its text.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(titleBarHeight, titleBarHeight);
        backIconView.setScaleType(ImageView.ScaleType.CENTER);
        leftContainer.addView(backIconView, imageParams);

        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(titleBarHeight, titleBarHeight);
        leftContainer.addView(leftTextView, leftParams);

        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(titleBarHeight, titleBarHeight);
        rightIconView.setScaleType(ImageView.ScaleType.CENTER);
        rightIconView.setVisibility(GONE);
        leftContainer.addView(rightIconView, rightParams);


        leftContainer.setGravity(Gravity.CENTER);

        // Goes through the overridden setBackground, which also stores the drawable in the
        // background field.
        setBackground(background);
        // Runs last because it replaces the back icon image that was set above.
        if (useCloseImage) {
            setBackIconToClose();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (matchStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statusBarHeight = DeviceTool.getStatusBarOrCutoutHeight(getRootWindowInsets());
            requestLayout();
        }
    }

    public interface rightTextClickListener {
        void onClick();
    }

    TextView rightTextView;
    String rightText = "";

    /**
     * The first call clears the right container and adds one text view, sized to the measured text
     * plus 30dp. Later calls only change the text, so the width stays from the first measurement.
     * The listener is replaced on every call, and a null listener throws when the text is clicked.
     * actionViews is not touched here.
     */
    public void setRightText(String text, final rightTextClickListener listener) {
        rightText = text;
        if (rightTextView == null) {
            rightTextView = new TextView(getContext());
            rightTextView.setGravity(Gravity.CENTER);
            rightTextView.setText(text);
            rightTextView.setTextSize(actionTextSize);
            rightTextView.setTextColor(MJStateColor.fromColor(actionTextColor));
            float textWidth = rightTextView.getPaint().measureText(text);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (textWidth + dipToPx(30)), titleBarHeight);
            params.gravity = Gravity.CENTER;
            rightContainer.removeAllViews();
            rightContainer.addView(rightTextView, params);
        } else {
            rightTextView.setText(text);
        }
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    /**
     * The index is a position in the right container, not in actionViews. An index out of range
     * gives a null child, and setVisibility then throws.
     */
    public void showAction(int index) {
        View view = rightContainer.getChildAt(index);
        view.setVisibility(View.VISIBLE);
    }

    public void showBackIcon() {
        if (backIconView != null) {
            backIconView.setVisibility(View.VISIBLE);
        }
    }

    public void showDivider() {
        if (dividerView != null)
            dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * The right icon lives in the left container, after the back icon and the left text. It is
     * made visible even when listener is null, but the image is only set when a listener is given.
     */
    public void setRightIcon(@DrawableRes int icon, OnClickListener listener) {
        rightIconClickListener = listener;
        rightIconView.setVisibility(View.VISIBLE);
        rightIconRes = icon;
        if (listener != null) {
            rightIconView.setOnClickListener(this);
            rightIconView.setImageDrawable(new MJStateDrawable(rightIconRes));
        }
    }

    public void showActions() {
        if (rightContainer != null) {
            rightContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setBackIconToClose() {
        backIconRes = R.drawable.icon_close_title;
        backIconView.setImageDrawable(new MJStateDrawable(backIconRes));
    }

    /**
     * 添加一个Action
     */
    public View addAction(Action action) {
        // Appends the action after the current last child of the right container.
        return addActionAt(action, rightContainer.getChildCount());
    }

    /**
     * 添加一个Action到某个位置（第几个ActionBar）
     */
    public View addActionAt(Action action, int index) {
        View view = createActionView(action);
        if (view == null) {
            return null;
        }
        // actionViews is always appended to, while the container inserts at index. After inserting
        // at an index other than the end, getActionView(i) follows the order of insertion, not the
        // on-screen position.
        actionViews.add(view);

        LinearLayout.LayoutParams params;

        if (action instanceof ActionText) {
            TextView actionTextView = (TextView) view;
            float textWidth = actionTextView.getPaint().measureText(((ActionText) action).getText());
            // Text actions get their text width plus 30dp of padding: with 120px of text and
            // density 3, the width is 120+90 = 210px. Icon actions get a titleBarHeight square.
            params = new LinearLayout.LayoutParams((int) (textWidth + dipToPx(30)), titleBarHeight);
        } else if (action instanceof ActionView) {
            ActionView actionView = (ActionView) action;
            params = new LinearLayout.LayoutParams(actionView.getWidth(), titleBarHeight);
        } else {
            params = new LinearLayout.LayoutParams(titleBarHeight, titleBarHeight);
        }
        params.gravity = Gravity.CENTER;
        rightContainer.addView(view, index, params);
        return view;
    }

    /**
     * 一次添加多个Action
     */
    public void addActions(ActionList actions) {
        for (int i = 0, z = actions.size(); i < z; i++) {
            addAction(actions.get(i));
        }
    }


    /**
     * Action views in the order they were added. clearActions empties it together with the right
     * container.
     */
    private List<View> actionViews = new ArrayList<View>();

    public void setActionEnabled(int index, boolean enable) {
        View view = getActionView(index);
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    /**
     * Returns null for any index at or past the list size. A negative index is not checked and
     * throws.
     */
    public View getActionView(int index) {
        return actionViews.size() > index ? actionViews.get(index) : null;
    }

    /**
     * Counts the container's children, which can include a right text view that is not in
     * actionViews.
     */
    public int getActionCount() {
        return rightContainer.getChildCount();
    }

    public String getRightText() {
        return rightText;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public int getTitleBarHeight() {
        return titleBarHeight;
    }

    public String getTitleText() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void hideAction(int index) {
        View view = rightContainer.getChildAt(index);
        // INVISIBLE, unlike GONE, keeps the action's slot, so the other actions do not shift.
        view.setVisibility(INVISIBLE);
    }

    public void hideBackIcon() {
        if (backIconView != null) {
            backIconView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideDivider() {
        if (dividerView != null)
            dividerView.setVisibility(View.GONE);
    }

    public void hideRightIcon() {
        rightIconView.setVisibility(GONE);
    }

    public void hideLeftText() {
        if (leftTextView != null)
            leftTextView.setVisibility(GONE);
    }

    public void hideActions() {
        if (rightContainer != null) {
            rightContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // For the back icon, a registered OnClickBack takes priority. Otherwise a FragmentActivity
        // context gets onBackPressed, and any other context does nothing.
        if (backIconView == view) {
            if (backClickCallback != null) {
                backClickCallback.onClick(view);
            } else if (getContext() instanceof FragmentActivity) {
                FragmentActivity context = (FragmentActivity) getContext();
                try {
                    context.onBackPressed();
                } catch (IllegalStateException e) {
                    // If onBackPressed throws IllegalStateException, the activity is finished
                    // instead and a warning is logged.
                    context.finish();
                    MJLogger.warn("MJTitleBar", "activity 状态异常啦 ");
                }
            }
        } else if (rightIconView == view) {
            if (rightIconClickListener != null) {
                rightIconClickListener.onClick(view);
            }
        } else if (leftTextView == view) {
            if (leftTextClickListener != null) {
                leftTextClickListener.onClick(view);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps screenWidth current after a rotation, since measure and layout place children
        // against it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child except the status bar view starts at statusBarHeight, so the bar content
        // sits below the reserved strip.
        leftContainer.layout(leftMargin, statusBarHeight, leftContainer.getMeasuredWidth() + leftMargin,
                leftContainer.getMeasuredHeight() + statusBarHeight);
        // The right edge is screenWidth. The left edge is set back by the container width plus
        // rightMargin, so the container ends up as wide as its content plus the margin.
        rightContainer.layout(screenWidth - rightContainer.getMeasuredWidth() - rightMargin, statusBarHeight,
                screenWidth, rightContainer.getMeasuredHeight() + statusBarHeight);

        centerContainer.layout(0, statusBarHeight, screenWidth, getMeasuredHeight());
        dividerView.layout(0, getMeasuredHeight() - dividerView.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
        statusBarView.layout(0, 0, getMeasuredWidth(), statusBarHeight);
        // 左右最大的宽度 center内距边
        if (centerPaddingSymmetric) {
            // With a 144px left container and a 300px right container, both sides are padded by
            // 300px, so the title stays centred on the screen.
            int maxWidth = Math.max(leftContainer.getMeasuredWidth(), rightContainer
                    .getMeasuredWidth());
            centerContainer.setPadding(maxWidth, 0, maxWidth, 0);
        } else {
            int leftPadding = leftContainer.getMeasuredWidth();
            int rightPadding = rightContainer.getMeasuredWidth();
            centerContainer.setPadding(leftPadding, 0, rightPadding, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight;
        // Without an exact height, the bar content is forced to titleBarHeight and the status bar
        // strip is added on top. For example, 72 + 144 gives 216px in total. An exact height is
        // also extended by statusBarHeight.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(titleBarHeight, MeasureSpec.EXACTLY);
            totalHeight = statusBarHeight + titleBarHeight;
        } else {
            totalHeight = statusBarHeight + MeasureSpec.getSize(heightMeasureSpec);
        }

        measureChild(leftContainer, widthMeasureSpec, heightMeasureSpec);
        measureChild(rightContainer, widthMeasureSpec, heightMeasureSpec);
        // The centre container is measured at the full screen width, matching the layout in
        // onLayout. Its padding is set later, in onLayout.
        centerContainer.measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                heightMeasureSpec);
        measureChild(dividerView, widthMeasureSpec, heightMeasureSpec);
        measureChild(statusBarView, widthMeasureSpec, heightMeasureSpec);

        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(totalWidth, totalHeight);
    }

    /**
     * Only views created after this call use the new colour: later actions, a first right text, or
     * later left text.
     */
    public void setActionTextColor(@ColorInt int color) {
        actionTextColor = color;
    }

    public void setBackIconResource(@DrawableRes int resourceId) {
        backIconRes = resourceId;
        backIconView.setImageDrawable(new MJStateDrawable(backIconRes));
    }

    public void setBackIconVisible(int visibility) {
        backIconView.setVisibility(visibility);
    }

    @Override
    public void setBackground(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackground(drawable);
        } else {
            super.setBackgroundDrawable(drawable);
        }
        // Stores the drawable so that the rest of the class works with the current background,
        // whichever API path was taken.
        background = drawable;
    }

    public void setCenterClickListener(OnClickListener listener) {
        centerContainer.setOnClickListener(listener);
    }

    public void setCenterLayoutBackground(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            centerContainer.setBackground(drawable);
        } else {
            centerContainer.setBackgroundDrawable(drawable);
        }
    }

    public void setCustomTitleView(View view) {
        setCustomTitleViewInternal(view, true);
    }

    public void setDivider(Drawable divider) {
        dividerView.setBackgroundDrawable(divider);
    }

    public void setDividerColor(int color) {
        dividerView.setBackgroundColor(color);
    }

    public void setDividerHeight(int height) {
        LayoutParams params = dividerView.getLayoutParams();
        // Only the LayoutParams are changed, and no layout is requested. measureChild reads the
        // new height the next time the bar is measured.
        params.height = height;

    }

    public void setHeight(int height) {
        titleBarHeight = height;
        // Sets the measured size directly. onMeasure uses the new titleBarHeight only when the
        // parent's height spec is not exact, and child slots created earlier keep their old size.
        super.setMeasuredDimension(getMeasuredWidth(), titleBarHeight);
    }

    @Deprecated
    public void setLeftClickListener(OnClickListener listener) {
    }

    @Deprecated
    public void setLeftText(@StringRes int textId) {
    }

    public void setMarquee(boolean marquee) {
        this.marquee = marquee;
        updateTitleEllipsize();
    }

    /**
     * Only the stored height changes. No relayout is requested, and on API 23 and later, when
     * matchStatusBar is set, onAttachedToWindow overwrites the height with the inset value when
     * the view is attached.
     */
    public void setMatchStatusBar(boolean matchStatusBar) {
        this.matchStatusBar = matchStatusBar;
        if (matchStatusBar && DeviceTool.isKitKatOrLater()) {
            statusBarHeight = DeviceTool.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
        }
    }

    public void setOnClickBackListener(OnClickBack listener) {
        backClickCallback = listener;
    }

    public void setOnTitleClickListener(OnClickListener lis) {
        titleView.setOnClickListener(lis);
    }

    public void setSubTitleColor(@ColorInt int color) {
        subTitleView.setTextColor(color);
    }

    public void setSubTitleSize(float size) {
        subTitleView.setTextSize(size);
    }

    public void setSubTitleText(CharSequence text) {
        subTitleView.setText(text);
        // The subtitle is made visible even when the text is empty.
        subTitleView.setVisibility(View.VISIBLE);
    }

    public void setTitleBackground(int id) {
        titleView.setBackgroundResource(id);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleEllipsize(TextUtils.TruncateAt truncateAt) {
        titleView.setEllipsize(truncateAt);
    }

    public void setTitleLeftIcon(@DrawableRes int icon) {
        Drawable drawable = Utils.getDrawable(icon);
        // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic size is
        // applied first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        titleView.setCompoundDrawables(drawable, null, null, null);  //设置图片位置
        titleView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen._5dp));
    }

    public void setTitleMaxEms(int ems) {
        titleView.setMaxEms(ems);
    }

    public void setTitleRightIcon(@DrawableRes int icon) {
        titleView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen._4dp));
        // Unlike setTitleLeftIcon, this sets the bounds itself and replaces any left drawable.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
        // Setting the title hides the subtitle, so setSubTitleText has to be called after this.
        subTitleView.setVisibility(GONE);
    }

    public void setTitleText(int textId) {
        setTitleText(getResources().getString(textId));
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    /**
     * 清除所有的Action
     */
    public void clearActions() {
        // Clears both lists, so the container and actionViews indexes stay in step. This also
        // removes a right text view, but leaves rightTextView set, so a later setRightText only
        // changes text on a view that is no longer in the container.
        rightContainer.removeAllViews();
        actionViews.clear();
    }

    public void clearTitleDrawables() {
        titleView.setCompoundDrawables(null, null, null, null);
        titleView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.zero));
    }

    public void setActionTextRes(@StringRes int textId, int index) {
        View view = rightContainer.getChildAt(index);
        if (view instanceof TextView) {
            ((TextView) view).setText(textId);
        }
    }

    /**
     * 只能设置一个customTitleView, 如果调用2次，会直接覆盖
     */
    public void setCustomTitleViewInternal(View view, boolean symmetric) {
        // Null restores the normal title and removes any custom view. Otherwise the previous
        // custom view is replaced, and the new one fills the centre container while the title is
        // hidden.
        if (view == null) {
            titleView.setVisibility(View.VISIBLE);
            if (customTitleView != null) {
                centerContainer.removeView(customTitleView);
            }
        } else {
            if (customTitleView != null) {
                centerContainer.removeView(customTitleView);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            customTitleView = view;
            centerContainer.addView(customTitleView, params);
            titleView.setVisibility(View.GONE);
        }
        // Read in onLayout to choose between equal side padding and padding by each side's own
        // width.
        centerPaddingSymmetric = symmetric;
    }

    /**
     * Resets the bar to white with the divider shown, a dark visible title and the default back
     * icon. It then swaps the image of the right-container child at index, but only if that child
     * is an ImageView.
     */
    public void applyBlackStyle(@DrawableRes int rightIconRes, int index) {
        setBackgroundColor(Color.argb(255, 255, 255, 255));
        showDivider();
        setTitleColor(Color.argb(255, 50, 50, 50));
        setTitleVisibility(View.VISIBLE);
        backIconRes = defaultBackIconRes;
        backIconView.setImageDrawable(new MJStateDrawable(backIconRes));

        View view = rightContainer.getChildAt(index);
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(Utils.getDrawable(rightIconRes));
        }
    }

    /**
     * Replaces the back icon with the left text in the left container. The text uses the current
     * action text size and colour, and its clicks reach leftTextClickListener through onClick.
     */
    public void setLeftTextWithListener(CharSequence text, OnClickListener listener) {
        leftTextClickListener = listener;
        backIconView.setVisibility(GONE);
        leftTextView.setVisibility(VISIBLE);
        leftTextView.setText(text);
        leftTextView.setOnClickListener(this);
        leftTextView.setGravity(Gravity.CENTER);
        leftTextView.setTextSize(actionTextSize);
        leftTextView.setTextColor(MJStateColor.fromColor(actionTextColor));
    }

    /**
     * Does nothing when index has no child or the child is not an ImageView. The drawable is set
     * directly, without the pressed-state wrapper that createActionView uses.
     */
    public void setActionIcon(@DrawableRes int rightIconRes, int index) {
        View view = rightContainer.getChildAt(index);
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(Utils.getDrawable(rightIconRes));
        }
    }

    /**
     * When set, this replaces the default back behaviour in onClick.
     */
    public interface OnClickBack {
        void onClick(View v);
    }
}
