/*
 * Text line followed by an AdTagView badge. bindText refreshes the badge at once and posts the
 * text setup until after layout. That setup caps the text width so the text plus an estimated
 * badge width fit the view. Style values from setTextStyle are read inside the posted task.
 */
package com.dradenix.mjad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

public class AdTextWithTagView extends LinearLayout {
    private TextView contentText;
    private AdTagView tagView;
    private AdCommon adCommon;
    private int textColorRes = R.color.white;
    private int textSize = 16;

    public AdTextWithTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdTextWithTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater from = LayoutInflater.from(context);
        View root = from.inflate(R.layout.ad_text_with_tag_view, this);
        contentText = (TextView) root.findViewById(R.id.tv_content);
        tagView = (AdTagView) root.findViewById(R.id.adTagView);
    }

    /**
     * Estimates the badge's pixel width using the same visibility rules as AdTagView.refresh, but
     * with a fixed 6dp logo height plus a 1dp gap and a fixed 34dp for the sign text. A 40x20 logo
     * with sign gives 2×dpToPx(6) + dpToPx(1) + dpToPx(34).
     */
    private int getTagAndLogoWidth() {
        if (adCommon!=null&&(adCommon.showAdSign || adCommon.isShowLogo != 0)) {
            int logoWidth = 0;
            int tagWidth = 0;
            int gap = 0;
            if (adCommon.logo != null && !TextUtils.isEmpty(adCommon.logo.imageUrl) && adCommon.isShowLogo == 1) {
                logoWidth = DeviceTool.dpToPx(6);
                AdImageInfo imageInfo = adCommon.logo;
                if (imageInfo.width > 0 && imageInfo.height > 0) {
                    float mRadio = (float) DeviceTool.dpToPx(imageInfo.width / 2) / DeviceTool.dpToPx(adCommon.logo.height / 2);
                    logoWidth = (int) (logoWidth * mRadio);
                }
                gap = DeviceTool.dpToPx(1);
                logoWidth += gap;
                MJLogger.print("zdxtaglogo", "   ---- resizeWidth-- " + (logoWidth - gap) + "  logoWidth--  " + logoWidth);
            }
            if (adCommon.showAdSign) {
                tagWidth = DeviceTool.dpToPx(34);
                MJLogger.print("zdxtaglogo", "   ---- tagWidth-- " + tagWidth);
            }
            return logoWidth + tagWidth ;
        } else {
            return 0;
        }
    }

    public void bindText(final String text, final AdCommon common) {
        this.adCommon = common;
        post(new Runnable() {
            @Override
            public void run() {
                // Posting lets the view be measured first. If the width is still 0 it falls back
                // to 75% of the display width, halved for ad styles 2 and 3: a 1080 display gives
                // 810, or 405.
                int width = getWidth();
                if (width == 0) {
                    width = (int) (DeviceTool.getDisplayWidth() * 0.75);
                    if (common!=null){
                        if (common.adStyle==2||common.adStyle==3){
                            width=width/2;
                        }
                    }
                }
                contentText.setMaxWidth(width - getTagAndLogoWidth());
                contentText.setTextSize(textSize);
                contentText.setTextColor(getResources().getColor(textColorRes));
                // A null text leaves the previous text in place.
                if (text != null) {
                    contentText.setText(text);
                }
            }
        });
        // The badge refreshes at once, before the posted text setup runs.
        if (tagView != null) {
            tagView.setAdCommon(common);
            tagView.refresh();
        }
    }

    /**
     * 文字的颜色大小样式设置
     */
    public AdTextWithTagView setTextStyle(int textColorRes, int textSize) {
        // Non-positive values are ignored and the earlier colour or size is kept. Because they are
        // read in the posted task, calling this right after bindText still applies.
        if (textColorRes > 0) {
            this.textColorRes = textColorRes;
        }
        if (textSize > 0) {
            this.textSize = textSize;
        }
        return this;

    }
    /**
     * Passes the default logo style on to the badge, which uses it on its next refresh.
     */
    public AdTextWithTagView setTagLogoStyle(int logoStyle){
        if (tagView!=null){
            tagView.setLogoStyle(logoStyle);
        }
        return this;
    }
}
