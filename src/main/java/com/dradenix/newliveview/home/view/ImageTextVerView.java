/*
 * Shows a vertical icon-over-title entry for a home-page module or for an ad in that slot.
 * bindModule and bindAd fill in the title and pass the icon, corner text and module id to the
 * inner PointImageView, which draws the badge. The parent sets a fixed width through setWidth.
 */
package com.dradenix.newliveview.home.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.HomePageInfo;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.newliveview.R;

public class ImageTextVerView extends LinearLayout {
    private TextView titleText;
    private PointImageView pointImage;
    int width;

    public ImageTextVerView(Context context) {
        this(context, null);
    }

    public ImageTextVerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextVerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.v_image_text_ver, this);
        titleText = (TextView) findViewById(R.id.tv);
        pointImage = (PointImageView) findViewById(R.id.iv);

    }

    /**
     * module.text_color is parsed with Color.parseColor, and an empty value or one it rejects
     * falls back to dark gray 0xff323232. The icon comes from module.path here, but from
     * module.url in bindAd.
     */
    public void bindModule(HomePageInfo.Module module) {
        titleText.setText(module.title);
        if (!TextUtils.isEmpty(module.text_color)) {
            try {
                int parseColor = Color.parseColor(module.text_color);
                titleText.setTextColor(parseColor);
            } catch (Exception e) {
                titleText.setTextColor(0xff323232);
            }
        } else {
            titleText.setTextColor(0xff323232);
        }
        pointImage.bind(module.path, module.corner_title, module.id);
    }

    public void bindAd(final HomePageInfo.Module module, final CommonAdControl adControl) {
        // Ad titles are cut to their first 4 characters. The ad branch sets a click listener, and
        // the module branch clears it, so a view reused for a module after an ad drops the
        // ad click.
        if (module.isAd && adControl != null && adControl.getAdInfo() != null) {
            // For example, a six-character ad title shows only its first four characters, and an
            // empty title shows nothing.
            String title = "";
            if (!TextUtils.isEmpty(adControl.getAdInfo().title)) {
                if (adControl.getAdInfo().title.length() > 4) {
                    title = adControl.getAdInfo().title.substring(0, 4);
                } else {
                    title = adControl.getAdInfo().title;
                }
            }
            titleText.setText(title);
            // Without icon info the previous icon stays in place. recordShow runs once on every
            // call to this method.
            if (adControl.getAdInfo().iconInfo != null) {
                pointImage.bind(adControl.getAdInfo().iconInfo.iconUrl, "", 0);
            }
            adControl.recordShow(this);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adControl.setClick(v);
                }
            });
        } else {
            setOnClickListener(null);
            titleText.setText(module.title);
            pointImage.bind(module.url, module.corner_title, module.id);
        }
    }

    /**
     * The width is forced to exactly the value given to setWidth. Until that is called the width
     * is 0, so the view measures zero wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setWidth(int width) {
        this.width = width;
        requestLayout();
    }
}
