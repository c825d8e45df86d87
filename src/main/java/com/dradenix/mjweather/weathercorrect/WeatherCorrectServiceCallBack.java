/*
 * Presenter callback that shows or hides the correction page's service banner image for one
 * operation event. It loads the event's picture with Picasso and sends taps to EventJumpTool with
 * the event's link fields. WeatherCorrectServicePresenter calls showService with the event it
 * found, or with null on failure.
 */
package com.dradenix.mjweather.weathercorrect;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.base.MJPresenter;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;

/**
 * Shows the correction page's service banner, the one for located cities or for others, and
 * follows its link on a tap.
 */
public class WeatherCorrectServiceCallBack implements MJPresenter.ICallback {

    private final Activity activity;
    private final ImageView imageView;
    private final boolean isLocationArea;
    private WeatherCorrectServicePresenter presenter;

    public WeatherCorrectServiceCallBack(Activity activity, ImageView imageView, boolean isLocationArea) {
        this.activity = activity;
        this.imageView = imageView;
        this.isLocationArea = isLocationArea;
    }

    public void setPresenter(WeatherCorrectServicePresenter presenter) {
        this.presenter = presenter;
    }

    public void showService(final OperationEvent event) {
        // A null image view or a finishing activity returns here without touching visibility.
        if (imageView == null || activity.isFinishing()) {
            return;
        }
        if (event == null || TextUtils.isEmpty(event.picturePath)) {
            // GONE rather than INVISIBLE, so a missing event or picture path leaves no empty space
            // in the layout.
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        Picasso.with(activity).load(event.picturePath).into(imageView);
        // The listener is replaced on every show, so a tap always follows the latest event.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventJumpTool.dispatchEvent(event.linkType, event.linkSubType, event.linkParam);
            }
        });
    }
}
