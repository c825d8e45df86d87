/*
 * Small ad badge combining an optional remote logo and a tag label. Callers chain setAdCommon and
 * the style setters, then call refresh. refresh decides visibility, loads the logo with Picasso
 * sized to the configured height, and picks the background and text colour from the logo style and
 * the corner flag. Setters take effect only on the next refresh.
 */
package com.dradenix.mjad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AdTagView extends LinearLayout {
    private TextView tagText;
    private ImageView logoImage;
    /**
     * layout 内部，默认动态确认的logo 样式
     */
    private int defaultLogoStyle=1;
    private AdCommon adCommon;
    protected int logoSize=6;
    protected int tagTextSize=8;
    private boolean halfCorner;

    public AdTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void refresh(){
        // Shown when sign text is wanted or isShowLogo is non-zero; a null adCommon hides the view
        // and stops here.
        if (adCommon!=null&&(adCommon.showAdSign||adCommon.isShowLogo!=0)){
            setVisibility(VISIBLE);
        }else {
            setVisibility(GONE);
            return;
        }
        //logo image 动态处理
        if ((adCommon.logo!=null&&!TextUtils.isEmpty(adCommon.logo.imageUrl)&&adCommon.isShowLogo==1)) {
            logoImage.setVisibility(VISIBLE);
            AdImageInfo imageInfo=adCommon.logo;
            int logoWidth=DeviceTool.dpToPx(logoSize);
            // Width follows the image's aspect ratio at a height of logoSize dp. A 40x20 logo
            // gives dpToPx(20)/dpToPx(10) = 2, so with the default size the width is twice
            // dpToPx(6).
            if(imageInfo.width>0&&imageInfo.height>0){
                float mRadio=(float) DeviceTool.dpToPx(imageInfo.width/2)/DeviceTool.dpToPx(adCommon.logo.height/2);
                logoWidth=(int) (logoWidth*mRadio);
            }

            RequestCreator creator= Picasso.with(getContext()).load(adCommon.logo.imageUrl);
            creator.resize(logoWidth, DeviceTool.dpToPx(logoSize));
            creator.into(logoImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // On load failure the logo hides, and the whole badge hides too when there is
                    // no sign text to show.
                    logoImage.setVisibility(GONE);
                    if (!adCommon.showAdSign){
                        setVisibility(GONE);
                    }
                }
            });
        }else {
            // 不展示logo时，使用默认的logoStyle
            logoImage.setVisibility(GONE);
            // Writes into the shared AdCommon, so later readers of logoStyle see this default.
            adCommon.logoStyle=defaultLogoStyle;
        }

        //tag 及整体背景处理
        int tagBgRes=R.drawable.ad_tag_bg_normal;
        int tagTextColorRes=R.color.c_999999;
        // Style 2 uses the dark background and white text. Every other style uses the normal
        // background and gray text, and each has a half-corner variant.
        if (adCommon.logoStyle==2){
            tagBgRes=halfCorner?R.drawable.ad_tag_bg_dark_half_corner:R.drawable.ad_tag_bg_dark;
            tagTextColorRes=R.color.white;
        }else {
            if(halfCorner){
                tagBgRes=R.drawable.ad_tag_bg_normal_half_corner;
            }
        }
        setBackgroundResource(tagBgRes);
        // setTextSize reads tagTextSize in scaled-pixel units.
        tagText.setTextSize(tagTextSize);
        tagText.setTextColor(getResources().getColor(tagTextColorRes));

        //是否显示tag 文字信息
        tagText.setVisibility(adCommon.showAdSign?VISIBLE:GONE);

    }

    protected void init(Context context) {
        LayoutInflater from = LayoutInflater.from(context);
        View inflate = from.inflate(R.layout.ad_tag_layout, this);
        tagText = (TextView) inflate.findViewById(R.id.tv_tag);
        logoImage = (ImageView) inflate.findViewById(R.id.img_logo);
    }

    public AdTagView setAdCommon(AdCommon adCommon) {
        this.adCommon = adCommon;
        return this;
    }

    /**
     * 默认当iamgeUrl裂开时，使用的logoStyle
     */
    public AdTagView setLogoStyle(int defaultLogoStyle) {
        this.defaultLogoStyle = defaultLogoStyle;
        return this;
    }

    /**
     * 设置广告 标签 文字大小,以及logo 显示的高度
     */
    public AdTagView setTagSizes(int tagTextSize,int logoSize){
        this.tagTextSize=tagTextSize;
        this.logoSize=logoSize;
        return this;
    }

    public AdTagView setHalfCorner(boolean halfCorner) {
        this.halfCorner = halfCorner;
        return this;
    }
}
