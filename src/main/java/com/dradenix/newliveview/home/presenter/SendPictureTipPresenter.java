/*
 * Controls the tip's view and its once-a-day record. inflateTip inflates the ViewStub on first use
 * and keeps the view, then refreshes text and picture on every call. The last shown time is kept
 * in private SharedPreferences, and isShownToday compares it with today.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.newliveview.R;
import com.dradenix.tool.DateFormatTool;
import com.squareup.picasso.Picasso;

import java.util.Date;

/**
 * The tip on the live tab that invites the user to send a picture: the server's picture and text,
 * shown at most once a day. A tap on it closes it and, when a listener is given, hands the tap on.
 */
public class SendPictureTipPresenter extends AbsHomePresenter<View.OnClickListener> {
    private static final String PREF_NAME = "send_picture_tip";
    private static final String KEY_SHOWN_TIME = "shown_time";

    private String picture;
    private String text;
    /**
     * Null until the first inflateTip with a stub; hideTip does nothing before then.
     */
    private View tipView;

    public SendPictureTipPresenter(Context context, View.OnClickListener callback) {
        super(context, callback);
    }

    public void setTexts(String picture, String text) {
        this.picture = picture;
        this.text = text;
    }

    public void inflateTip(ViewStub viewStub) {
        if (tipView == null) {
            // Without a stub and no earlier view there is nothing to show, so the call does
            // nothing.
            if (viewStub == null) {
                return;
            }
            // The layout is set before inflate, which a ViewStub needs; later calls skip this
            // because a stub inflates only once.
            viewStub.setLayoutResource(R.layout.layout_send_picture_tip);
            tipView = viewStub.inflate();
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides first and then passes the same view on to the optional listener.
                    hideTip();
                    if (callback != null) {
                        callback.onClick(v);
                    }
                }
            });
        }
        TextView textView = (TextView) tipView.findViewById(R.id.tv_send_picture_tip);
        textView.setText(text);
        ImageView imageView = (ImageView) tipView.findViewById(R.id.iv_send_picture_tip);
        // An empty picture address leaves the image view as it was instead of loading anything.
        if (!TextUtils.isEmpty(picture)) {
            Picasso.with(context).load(picture).into(imageView);
        }
        tipView.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    public void saveShownTime() {
        // Stores the current time; apply writes it in the background.
        getPreferences().edit().putLong(KEY_SHOWN_TIME, System.currentTimeMillis()).apply();
    }

    public boolean isShownToday() {
        long shownTime = getPreferences().getLong(KEY_SHOWN_TIME, 0L);
        // 0 is the default when nothing has been stored, so a tip that was never recorded counts
        // as not shown today.
        return shownTime > 0 && DateFormatTool.isToday(new Date(shownTime));
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
