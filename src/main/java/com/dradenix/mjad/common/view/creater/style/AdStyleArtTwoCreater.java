/*
 * Builds the second article ad style, a description and picture row with a black 16-size title.
 * createView inflates moji_article_ad_style_two, picks the mask height and binds the views. For
 * the time-scene banner bottom position it whitens the root and pads the close button. Finally it
 * calls showAd and updates the close button.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdCommonMaskView;
import com.dradenix.mjad.view.AdTextWithTagView;
import com.dradenix.tool.DeviceTool;

/**
 * 文章2号广告，显示描述 + 图片
 */
public class AdStyleArtTwoCreater extends AbsAdImageViewCreater {
    /**
     * Root container, filled by initArtTwoViews and read only in the banner-bottom branch of
     * createView.
     */
    private RelativeLayout adRootLayout;

    public AdStyleArtTwoCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon mAdCommon, String viewType) {
        adView = inflateAdView(mAdCommon, R.layout.moji_article_ad_style_two);
        vipChecked = true;
        // The mask height defaults to the dimen. Any viewHeight above 0 overrides it with half of
        // itself as dp; for example, 120 becomes dpToPx(60f).
        maskHeight = (int) getDimension(R.dimen.moji_ad_three_height);
        int viewHeight = mAdCommon.viewHeight;
        if (viewHeight > 0) {
            maskHeight = DeviceTool.dpToPx(viewHeight / 2f);
        }
        // Binding comes before the position branch, which needs adRootLayout and closeButton set.
        initArtTwoViews(adView);
        if (mAdCommon != null) {
            if (mAdCommon.position == MojiAdPosition.POS_TIME_SCENE_BANNER_BOTTOM) {
                adRootLayout.setBackgroundColor(Color.WHITE);
                // Pads 10dp on the left, top and bottom and 0 on the right. setPadding overwrites
                // whatever padding the layout gave the button.
                closeButton.setPadding((int) getDimension(R.dimen._10dp),
                        (int) getDimension(R.dimen._10dp), 0, (int) getDimension(R.dimen._10dp));
            }
        }
        showAd(mAdCommon, viewType);
        AdUtil.updateCloseButton(mAdCommon, closeButton);
        return adView;
    }

    protected void initArtTwoViews(View view) {
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) view.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) view.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) view.findViewById(R.id.abs_ad_mask_view);
        adRootLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad);
        titleWithTagView = (AdTextWithTagView) view.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.mj_ad_title_black_color, 16);
    }
}
