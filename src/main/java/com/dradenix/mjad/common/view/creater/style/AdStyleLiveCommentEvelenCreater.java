/*
 * Builds a live-detail ad view from the moji_livedetail_ad_style_eleven layout. createView
 * inflates the layout, sets the image width adWidth, binds the child views in initViews and lets
 * showAd fill them, then updates the close button from the ad. Besides the inherited view fields,
 * it keeps a round head image. showAd loads that image with Picasso from the ad's icon URL, after
 * the base class has shown the rest.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.AdCommonMaskView;
import com.dradenix.mjad.view.AdTagView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AdStyleLiveCommentEvelenCreater extends AbsAdImageViewCreater {

    /**
     * Assigned in initViews, so it stays null until createView has run; showAd checks it for that
     * reason.
     */
    private CertificateRoundImageView headImage;

    public AdStyleLiveCommentEvelenCreater(Context context) {
        super(context);
    }

    @Override
    public View createView(AdCommon adCommon, String pos) {
        adView = inflateAdView(adCommon, R.layout.moji_livedetail_ad_style_eleven);
        // Width left for the ad image is the screen width, minus the article margin on both sides,
        // minus the 32dp and 10dp dimensions. Example: a 1080px screen with a 45px margin, 96px
        // and 30px gives 1080 - 90 - 96 - 30 = 864, and the cast truncates any fraction.
        adWidth = (int) (getScreenWidth() - getDimension(R.dimen.moji_article_ad_margin_left) * 2 - getDimension(R.dimen._32dp) - getDimension(R.dimen._10dp));
        // initViews must come before showAd, because both the base class and the head-image load
        // read the fields it assigns.
        initViews(adView);
        showAd(adCommon, pos);
        AdUtil.updateCloseButton(adCommon, closeButton);
        return adView;
    }


    protected void initViews(View parentView) {
        headImage = (CertificateRoundImageView) parentView.findViewById(R.id.iv_ad_livecomment_headimg);

        tagView = (AdTagView) parentView.findViewById(R.id.iv_moji_ad_icon);
        tagView.setLogoStyle(2);
        logoView = (ImageView) parentView.findViewById(R.id.iv_moji_ad_pic);
        RelativeLayout picLayout = (RelativeLayout) parentView.findViewById(R.id.rl_moji_ad_pic);
        closeButton = (ImageView) parentView.findViewById(R.id.iv_moji_ad_close);
        maskView = (AdCommonMaskView) parentView.findViewById(R.id.abs_ad_mask_view);
        titleView = (TextView) parentView.findViewById(R.id.tv_moji_ad_title_livecomment);
        descriptionView = (TextView) parentView.findViewById(R.id.tv_moji_ad_content_livecomment);
    }
    @Override
    public void showAd(AdCommon adCommon, String pos) {
        // The base class fills the shared views first; the head image is the only part this
        // subclass adds.
        super.showAd(adCommon, pos);
        if (headImage != null && adCommon != null && adCommon.iconInfo != null
                && !TextUtils.isEmpty(adCommon.iconInfo.iconUrl)) {
            RequestCreator requestCreator = Picasso.with(context).load(adCommon.iconInfo.iconUrl);
            // The same drawable serves as placeholder while loading and as fallback on error, so a
            // failed load still shows the default head. fit() sizes the request to the view's
            // measured bounds and centerCrop fills them, cropping the overflow.
            requestCreator.placeholder(R.drawable.img_head_livecomment);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.error(R.drawable.img_head_livecomment);
            requestCreator.into(headImage);
        }
    }
}
