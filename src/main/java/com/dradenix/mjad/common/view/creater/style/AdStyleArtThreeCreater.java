/*
 * Builds the third article ad style, a text and picture row with a black 16-size title. createView
 * inflates the layout, picks the mask height and binds the views. It then restyles the root and
 * content layouts for the time-scene banner bottom position, calls showAd and updates the close
 * button. The two private layout fields are filled only by initArtThreeViews and read only in that
 * position branch.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 文章3号广告，显示文字 + 图片
 */
public class AdStyleArtThreeCreater extends AbsAdImageViewCreater {
    /**
     * Root and content containers, kept only so that createView can restyle them after binding.
     */
    private RelativeLayout adRootLayout;
    private LinearLayout contentLayout;

    public AdStyleArtThreeCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon mAdCommon, String viewType) {
        adView = inflateAdView(mAdCommon, R.layout.moji_article_ad_style_three);
        vipChecked = true;
        // The default mask height comes from the dimen. A positive viewHeight replaces it with
        // half that height taken as dp, so viewHeight 200 gives dpToPx(100f). Zero or a negative
        // value keeps the default.
        maskHeight = (int) getDimension(R.dimen.moji_ad_three_height);
        int viewHeight = mAdCommon.viewHeight;
        if (viewHeight > 0) {
            maskHeight = DeviceTool.dpToPx(viewHeight / 2f);
        }
        // Must run before the position check below, because that check uses adRootLayout and
        // contentLayout, which are set here.
        initArtThreeViews(adView);
        if (mAdCommon != null) {
            if (mAdCommon.position == MojiAdPosition.POS_TIME_SCENE_BANNER_BOTTOM) {
                adRootLayout.setBackgroundColor(Color.WHITE);
                // The dimen resource is resolved to pixels here.
                contentLayout.setPadding((int) getDimension(R.dimen._10dp), 0, 0, 0);
            }
        }
        showAd(mAdCommon, viewType);
        AdUtil.updateCloseButton(mAdCommon, closeButton);
        return adView;
    }

    protected void initArtThreeViews(View view) {
        logoView = (ImageView) view.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad_pic);
        descriptionView = (TextView) view.findViewById(R.id.tv_moji_ad_content);
        closeButton = (ImageView) view.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) view.findViewById(R.id.abs_ad_mask_view);
        adRootLayout = (RelativeLayout) view.findViewById(R.id.rl_moji_ad);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        titleWithTagView = (AdTextWithTagView) view.findViewById(R.id.adTextWithTagView);
        titleWithTagView.setTextStyle(R.color.mj_ad_title_black_color, 16);
    }
}
