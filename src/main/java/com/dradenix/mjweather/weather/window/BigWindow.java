/*
 * Builds a popup card from a layout and fills its icon, title, text, button and background.
 * Server-supplied IWindowData wins wherever it has a non-empty value; otherwise the values the
 * caller passes are used. Each public setter runs its update at once on the main thread. From any
 * other thread it posts a numbered message to ViewHandler, which is bound to the main looper and
 * calls the same private update method there. The update methods read windowData when they run, so
 * setData should come before the other setters if server values are to take priority.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.show.IWindowData;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.view.PicassoButton;
import com.dradenix.mjweather.weather.view.PicassoLinearLayout;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;

public class BigWindow implements IWindow, IWindowEvent {
    private RelativeLayout rootView;
    private TextView contentView;
    private PicassoButton buttonView;
    private Context context;
    private IWindowData windowData;//后台下发信息
    private SHOW_TYPE showType;
    private ViewHandler handler;
    private ImageView iconView;
    private TextView titleView;
    private PicassoLinearLayout textContainer;
    private int statType = -1;
    /**
     * -1 means the content lines are not measured yet; the layout listener fills this in once and
     * updateContent resets it to -1.
     */
    private int contentMaxLines = -1;
    private String eventPageName = "";

    public BigWindow(Context context, ViewGroup parent) {
        this(context, parent, null);
    }

    public BigWindow(Context context, ViewGroup parent, IWindowData windowData) {
        this.context = context;
        this.windowData = windowData;
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_big_window,
                parent, false);
        contentView = (TextView) rootView.findViewById(R.id.big_window_text);
        buttonView = (PicassoButton) rootView.findViewById(R.id.big_window_button);
        // Starts hidden, so nothing appears until show or showWithState runs.
        rootView.setVisibility(View.GONE);
        iconView = (ImageView) rootView.findViewById(R.id.iv_big_window_icon);
        titleView = (TextView) rootView.findViewById(R.id.big_window_title);
        textContainer = (PicassoLinearLayout) rootView.findViewById(R.id.ll_big_window_text);
        showType = SHOW_TYPE.AUTO;
        // Caps the content text at the lines that fit its first laid-out height, and never more
        // than three. It only acts while contentMaxLines is negative, so it measures once per
        // content change rather than on every layout pass.
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (contentView.getVisibility() == View.VISIBLE
                                && contentMaxLines < 0) {
                            if (contentView.getHeight() > 0
                                    && contentView.getLineHeight() > 0) {
                                int height = contentView.getHeight();
                                int lineHeight = contentView.getLineHeight();
                                // Example: a height of 100 and a line height of 40 give 100/40 + 1
                                // = 3 lines. A height of 40 gives 40/40 + 1 = 2 lines.
                                contentMaxLines = (height / lineHeight) + 1;
                                contentMaxLines = contentMaxLines <= 3 ? contentMaxLines : 3;
                                contentView.setMaxLines(contentMaxLines);
                            }
                        }
                    }
                });

        // Created last, after every view field is set, because queued messages touch those fields
        // on the main thread.
        handler = new ViewHandler(this);
    }

    /**
     * A server icon URL takes priority over resId; a resId of 0 with no server icon hides the
     * icon.
     */
    private void loadIcon(int resId) {
        if (windowData != null && !TextUtils.isEmpty(windowData.getIcon())) {
            updateIconLayout(View.VISIBLE);
            Picasso.with(context)
                    .load(windowData.getIcon())
                    .into(iconView);
        } else {
            if (resId == 0) {
                updateIconLayout(View.GONE);
            } else {
                updateIconLayout(View.VISIBLE);
                Picasso.with(context)
                        .load(resId)
                        .into(iconView);
            }
        }
    }

    /**
     * Showing the icon pushes the text container down by extra top padding and a top margin.
     * Hiding it restores a plain 10dp padding and no margin.
     */
    private void updateIconLayout(int visibility) {
        iconView.setVisibility(visibility);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        if (visibility == View.VISIBLE) {
            textContainer.setPadding(DeviceTool.dp2px(0), DeviceTool.dp2px(32.5f), DeviceTool.dp2px(6), DeviceTool.dp2px(10));
            layoutParams.setMargins(0, DeviceTool.dp2px(22.5f), 0, 0);
        } else {
            textContainer.setPadding(DeviceTool.dp2px(0), DeviceTool.dp2px(10), DeviceTool.dp2px(6), DeviceTool.dp2px(10));
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Only a server show type of exactly 1 gives MANUAL; null data or any other value gives AUTO.
     */
    private void updateShowType() {
        if (windowData == null || windowData.getShowType() != 1) {
            showType = SHOW_TYPE.AUTO;
        } else {
            showType = SHOW_TYPE.MANUAL;
        }
    }

    private void updateTitle(String title) {
        if (windowData != null && !TextUtils.isEmpty(windowData.getTitle())) {
            // The server title "none" hides the title, yet it is still written into the view as
            // text. Whenever the server title is non-empty, the caller's title is ignored.
            if (windowData.getTitle().equals("none")) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
            titleView.setText(windowData.getTitle());
        } else {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }
    }

    /**
     * Does nothing if the window is already in container. If it sits in another parent, it is
     * removed from there first, because a view can only have one parent.
     */
    private void attachView(ViewGroup container) {
        if (rootView.getParent() == null) {
            container.addView(rootView);
        } else if (rootView.getParent() != container) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
            container.addView(rootView);
        }
    }

    /**
     * 是否在主线程
     */
    private boolean isOnMainThread() {
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    /**
     * A server background URL is loaded by Picasso into the text container. Otherwise the default
     * drawable is set, and any error while building it is only logged.
     */
    private void updateBackground() {
        if (windowData != null && !TextUtils.isEmpty(windowData.getBackgroundUrl())) {
            Picasso.with(context)
                    .load(windowData.getBackgroundUrl())
                    .into(textContainer);
        } else {
            try {
                textContainer.setBackgroundDrawable(new MJStateDrawable(R.drawable.big_label_window));
            } catch (Throwable e) {
                MJLogger.e("BigWindow", e);
            }
        }
    }

    /**
     * When the server supplies button text, the button is always shown and the visible flag is
     * ignored. The text "none" shows an empty button, and a server background URL replaces the
     * default selector.
     */
    private void updateButton(boolean visible, String text) {
        if (windowData != null && !TextUtils.isEmpty(windowData.getButtonText())) {
            buttonView.setVisibility(View.VISIBLE);
            if (windowData.getButtonText().equals("none")) {
                buttonView.setText("");
            } else {
                buttonView.setText(windowData.getButtonText());
            }
            if (!TextUtils.isEmpty(windowData.getButtonBackgroundUrl())) {
                Picasso.with(context)
                        .load(windowData.getButtonBackgroundUrl())
                        .into(buttonView);
            } else {
                buttonView.setBackgroundResource(R.drawable.big_window_button_selector);
            }
        } else {
            if (visible) {
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(text);
                buttonView.setBackgroundResource(R.drawable.big_window_button_selector);
            } else {
                buttonView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whenever new text is shown, the line limit is lifted and contentMaxLines is reset. This lets
     * the layout listener measure the new text and cap it again. A server value of "none" hides
     * the content but is still set as its text.
     */
    private void updateContent(String content) {
        if (windowData != null && !TextUtils.isEmpty(windowData.getContent())) {
            if (windowData.getContent().equals("none")) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
            }
            contentView.setText(windowData.getContent());
            contentView.setMaxLines(Integer.MAX_VALUE);
            contentMaxLines = -1;
        } else {
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(content);
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentMaxLines = -1;
            }
        }
    }

    /**
     * The same pattern holds for every public setter: run directly on the main thread, otherwise
     * post a message whose code matches a case in ViewHandler.
     */
    public void setIconResource(int id) {
        if (isOnMainThread()) {
            loadIcon(id);
        } else {
            Message msg = handler.obtainMessage(99);
            msg.arg1 = id;
            msg.sendToTarget();
        }
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        if (isOnMainThread()) {
            buttonView.setOnClickListener(listener);
        } else {
            Message msg = handler.obtainMessage(122);
            msg.obj = listener;
            msg.sendToTarget();
        }
    }

    public void setTitle(String title) {
        if (isOnMainThread()) {
            updateTitle(title);
        } else {
            Message msg = handler.obtainMessage(88);
            msg.obj = title;
            msg.sendToTarget();
        }
    }

    /**
     * windowData and showType change at once on the calling thread. Only the background refresh is
     * sent to the main thread. Title, content, icon and button pick up the new data only the next
     * time their setters are called.
     */
    public void setData(IWindowData windowData) {
        this.windowData = windowData;
        updateShowType();
        if (isOnMainThread()) {
            updateBackground();
        } else {
            handler.sendEmptyMessage(77);
        }
    }

    public void show() {
        if (isOnMainThread()) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            handler.sendEmptyMessage(33);
        }
    }

    @Override
    public void hide() {
        if (isOnMainThread()) {
            rootView.setVisibility(View.GONE);
        } else {
            handler.sendEmptyMessage(44);
        }
    }

    @Override
    public void showWithState(boolean isTimeOut, boolean isCardCancel) {
        this.show();
        int showState = 0;
        if (isCardCancel) {
            showState = 2;
        } else if (isTimeOut) {
            showState = 1;
        }
        this.reportShow(showState);
    }

    @Override
    public boolean isAttached() {
        return rootView.getParent() != null;
    }

    @Override
    public SHOW_TYPE getShowType() {
        return showType;
    }

    @Override
    public long getShowTime() {
        // Always 0 for this window.
        return 0;
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void addToParent(ViewGroup parent) {
        if (isOnMainThread()) {
            this.attachView(parent);
        } else {
            Message message = handler.obtainMessage(11);
            message.obj = parent;
            message.sendToTarget();
        }
    }

    /**
     * With no server data the window id is sent as -1. statType and eventPageName keep their
     * defaults (-1 and "") unless their setters were called.
     */
    protected void reportShow(int showState) {
        EventManager.getInstance()
                .onEvent(EVENT_TAG.AVATAR_WINDOWS_SHOW,
                        eventPageName,
                        EventParams.getProperty(statType, windowData == null ? -1L : windowData.getId(), showState)
                );
    }

    /**
     * Behaves exactly like hide, and uses the same message code 44 off the main thread.
     */
    @Override
    public void stop() {
        if (isOnMainThread()) {
            rootView.setVisibility(View.GONE);
        } else {
            handler.sendEmptyMessage(44);
        }
    }

    public void setButtonText(boolean visible, String text) {
        if (isOnMainThread()) {
            updateButton(visible, text);
        } else {
            Message msg = handler.obtainMessage(22);
            msg.obj = text;
            // The visible flag travels as 1 or -1 in arg1, because ViewHandler rejects 0. A null
            // text fails the handler's String check, so it is dropped when posted from a
            // background thread.
            msg.arg1 = visible ? 1 : -1;
            msg.sendToTarget();
        }
    }

    public void setButtonVisibility(int visibility) {
        if (isOnMainThread()) {
            buttonView.setVisibility(visibility);
        } else {
            Message msg = handler.obtainMessage(66);
            msg.arg1 = visibility;
            msg.sendToTarget();
        }
    }

    public void setContent(String content) {
        if (isOnMainThread()) {
            updateContent(content);
        } else {
            Message msg = handler.obtainMessage(111);
            msg.obj = content;
            msg.sendToTarget();
        }
    }

    public void setStatType(int statType) {
        this.statType = statType;
    }

    public void setEventPageName(String eventPageName) {
        this.eventPageName = eventPageName;
    }

    /**
     * Runs posted updates on the main thread. It holds the window only through a SoftReference, so
     * once the window is collected, pending messages are dropped.
     */
    private static class ViewHandler extends Handler {
        private SoftReference<BigWindow> windowRef;

        ViewHandler(BigWindow window) {
            super(Looper.getMainLooper());
            this.windowRef = new SoftReference<BigWindow>(window);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first (a message callback or handleMessage), and then the
            // code switch below applies the update.
            super.dispatchMessage(msg);
            BigWindow window = windowRef.get();
            if (window != null) {
                switch (msg.what) {
                    case 33: {
                        window.rootView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 44: {
                        window.rootView.setVisibility(View.GONE);
                        break;
                    }
                    case 55: {
                        window.rootView.setVisibility(View.GONE);
                        break;
                    }
                    case 66: {
                        window.buttonView.setVisibility(msg.arg1);
                        break;
                    }
                    case 77: {
                        window.updateBackground();
                        break;
                    }
                    // A null title fails the instanceof check and is ignored here. On the main
                    // thread, a null title instead reaches updateTitle and hides the title.
                    case 88: {
                        if (null != msg.obj && msg.obj instanceof String)
                            window.updateTitle(msg.obj.toString());
                        break;
                    }
                    case 99: {
                        window.loadIcon(msg.arg1);
                        break;
                    }
                    case 111: {
                        if (null != msg.obj && msg.obj instanceof String)
                            window.updateContent(msg.obj.toString());
                        break;
                    }
                    case 122: {
                        if (null != msg.obj && msg.obj instanceof View.OnClickListener)
                            window.buttonView.setOnClickListener((View.OnClickListener) msg.obj);
                        break;
                    }
                    case 11: {
                        if (null != msg.obj && msg.obj instanceof ViewGroup)
                            window.attachView((ViewGroup) msg.obj);
                        break;
                    }
                    case 22: {
                        // arg1 is 1 for visible and -1 for hidden; 0 is treated as a malformed
                        // message.
                        if (null != msg.obj && msg.obj instanceof String && msg.arg1 != 0)
                            window.updateButton((msg.arg1 == 1 ? true : false), msg.obj.toString());
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }


}
