/*
 * A small label view inflated from a layout, with a stateful background drawable. The root view is
 * tagged with its Label, so code walking a container's children can find the label again, as
 * DressWindow does. The icon and text prefer server IWindowData over the values passed in, as in
 * BigWindow. Its ViewHandler is bound to the main looper and maps message codes 99, 88 and 122 to
 * the icon, text and click-listener updates.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.http.show.IWindowData;
import com.dradenix.mjweather.R;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;

public class Label implements ILabel {
    private LinearLayout rootView;
    private LinearLayout nameContainer;
    private TextView textView;
    private ImageView iconView;
    private Context context;
    private IWindowData windowData;//后台下发信息
    private LabelWindow.LABEL_POSITION position;
    private int labelIndex;


    public Label(Context context, LabelWindow.LABEL_POSITION position) {
        this(context, position, null);
    }

    public Label(Context context, LabelWindow.LABEL_POSITION position, IWindowData windowData) {
        this.context = context;
        this.position = position;
        // The index is the enum ordinal, so reordering LABEL_POSITION changes the event names
        // DressWindow reports.
        this.labelIndex = position.ordinal();
        this.windowData = windowData;
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_label, null);
        nameContainer = (LinearLayout) rootView.findViewById(R.id.ll_label_name);
        nameContainer.setBackgroundDrawable(new MJStateDrawable(R.drawable.label_window));
        // This tag is how DressWindow finds the Label behind each child view; if it is changed,
        // those labels are skipped in tracking.
        rootView.setTag(this);
        textView = (TextView) rootView.findViewById(R.id.tv_label_text);
        iconView = (ImageView) rootView.findViewById(R.id.iv_label_icon);
        new ViewHandler(this);
    }

    /**
     * A server icon URL wins; otherwise a resId of 0 hides the icon and any other id is loaded by
     * Picasso.
     */
    private void loadIcon(int resId) {
        if (windowData != null && !TextUtils.isEmpty(windowData.getIcon())) {
            iconView.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(windowData.getIcon())
                    .into(iconView);
        } else {
            if (resId == 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(resId)
                        .into(iconView);
            }
        }
    }

    /**
     * A non-empty server title replaces the given title. Unlike BigWindow, "none" has no special
     * meaning here, and the view is never hidden.
     */
    private void updateText(String title) {
        if (windowData != null && !TextUtils.isEmpty(windowData.getTitle())) {
            textView.setText(windowData.getTitle());
        } else {
            textView.setText(title);
        }
    }

    /**
     * The index of the label's slot in LABEL_POSITION; DressWindow appends it to the event name it
     * reports.
     */
    public int getLabelIndex() {
        return labelIndex;
    }

    @Override
    public LabelWindow.LABEL_POSITION getPosition() {
        return position;
    }

    /**
     * Holds the label through a SoftReference, so messages that arrive after the label is
     * collected are ignored.
     */
    private static class ViewHandler extends Handler {
        private SoftReference<Label> labelRef;

        ViewHandler(Label label) {
            super(Looper.getMainLooper());
            this.labelRef = new SoftReference<Label>(label);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Label label = labelRef.get();
            if (label != null) {
                switch (msg.what) {
                    case 99: {
                        label.loadIcon(msg.arg1);
                        break;
                    }
                    case 88: {
                        if (null != msg.obj && msg.obj instanceof String)
                            label.updateText(msg.obj.toString());
                        break;
                    }
                    case 122: {
                        if (null != msg.obj && msg.obj instanceof View.OnClickListener)
                            label.rootView.setOnClickListener((View.OnClickListener) msg.obj);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }


}
