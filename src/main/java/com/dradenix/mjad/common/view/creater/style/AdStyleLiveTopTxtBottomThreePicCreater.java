/*
 * Builds a live-page ad with a title above three equal square images, reusing the three-picture
 * feed creator it extends. createView sets the inherited vipChecked, maskHeight and autoResize
 * fields, and binds and sizes the views. It then calls onAdBound before showAd, and finally
 * updates the close button.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.feed.AdStyleFeedThreeCreater;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdTextWithTagView;
import com.dradenix.tool.DeviceTool;

public class AdStyleLiveTopTxtBottomThreePicCreater extends AdStyleFeedThreeCreater {

    public AdStyleLiveTopTxtBottomThreePicCreater(final Context context) {
        super(context);
    }

    @Override
    public View createView(final AdCommon adCommon, final String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_ad_style_live_bottom_three);
        // These inherited flags are set before initViews and onAdBound so that those steps and
        // showAd see them.
        vipChecked = true;
        maskHeight = (int) getDimension(R.dimen.moji_ad_three_height);
        autoResize = false;
        initViews(adView);
        // onAdBound runs after the views are bound and before showAd fills them, keeping the order
        // the parent creator also uses.
        onAdBound(adCommon);
        showAd(adCommon, pos);
        AdUtil.updateCloseButton(adCommon, closeButton);


        return adView;
    }

    protected void initViews(final View parentView) {

        closeButton = (ImageView) parentView.findViewById(R.id.iv_ad_live_bottom_close);
        topImage = (ImageView) parentView.findViewById(R.id.iv_ad1);
        middleImage = (ImageView) parentView.findViewById(R.id.iv_ad2);
        bottomImage = (ImageView) parentView.findViewById(R.id.iv_ad3);
        // Reads adView's padding, so createView must assign adView before calling this. Each
        // square is a third of the width left after the padding and two 4.5dp gaps. Example:
        // 1080px, 45px padding each side and 14px per gap gives (1080 - 90 - 28) / 3 = 320, with
        // integer division dropping the remainder.
        int width = (DeviceTool.getDisplayWidth() - adView.getPaddingLeft() - adView.getPaddingRight() - DeviceTool.dpToPx(4.5f) * 2) / 3;
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(width, width);
        topImage.setLayoutParams(topLayoutParams);

        // One params object is shared by the second and third images, giving each the 4.5dp left
        // margin. The first image has none, so the row holds exactly the two gaps subtracted
        // above.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        layoutParams.leftMargin = DeviceTool.dpToPx(4.5f);
        middleImage.setLayoutParams(layoutParams);
        bottomImage.setLayoutParams(layoutParams);

        titleWithTagView = (AdTextWithTagView) parentView.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.mj_ad_content_black_color, 16);

    }
}
