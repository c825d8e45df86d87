/*
 * Overlay for an ad video with two panels: a last-frame card (icon, description, detail button)
 * and a network-warning card with a continue button. setData stores the video extras and fills the
 * card. setLastFrameClickListener then shows the card if the extras carry any text or click URL,
 * while setGoOnPlayingListener shows the warning instead. Each of those two methods hides the
 * other panel, and the outer view hides once the warning is dismissed with the card already gone.
 */
package com.dradenix.mjad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdVideoExtendInfo;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AdLastFrameView extends RelativeLayout {
    private AdVideoExtendInfo videoExtendInfo;
    private RelativeLayout netWarningLayout;
    private RelativeLayout lastFrameLayout;
    private TextView descText;
    private ImageView image;
    private TextView detailText;
    private TextView continueText;

    public interface  ILastFrameClick{
        void onLastFrameClick();
    }
    public interface  IGoOnPlayingVideo{
        void onGoOnPlaying();
    }

    public AdLastFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public AdLastFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Context mContext = context.getApplicationContext();
        LayoutInflater from = LayoutInflater.from(context);
        View root = LayoutInflater.from(context).inflate(R.layout.ad_last_frame_view, this);
        descText = root.findViewById(R.id.tv_desc);
        detailText = root.findViewById(R.id.tv_detail);
        image = root.findViewById(R.id.iv_img);
        lastFrameLayout = root.findViewById(R.id.rl_last_frame_view);
        netWarningLayout = root.findViewById(R.id.rl_net_warning);
        continueText = root.findViewById(R.id.tv_continue);

        // A listener makes the warning panel clickable, so taps on it are consumed instead of
        // reaching views beneath; the listener itself only logs.
        netWarningLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MJLogger.print("zdxnative"," ======  rl_net_warning--- click");
            }
        });

    }




    /**
     * Depends on setData having run first. With no extras, or with all three fields empty, nothing
     * is shown and no listener is set.
     */
    public void setLastFrameClickListener(final ILastFrameClick clickListener) {
        if(videoExtendInfo!=null&&(
                !TextUtils.isEmpty(videoExtendInfo.linkContent)
                        ||!TextUtils.isEmpty(videoExtendInfo.lastFrameText)
                        ||!TextUtils.isEmpty(videoExtendInfo.lastFrameClickUrl)
        )){

            setVisibility(VISIBLE);
            netWarningLayout.setVisibility(GONE);
            lastFrameLayout.setVisibility(VISIBLE);
            detailText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener==null){
                        // Without a listener, the detail button opens the click URL with the ad's
                        // property type.
                        AdUtil.openBrowser(getContext(), videoExtendInfo.lastFrameClickUrl, videoExtendInfo.property_type);
                    }else {
                        clickListener.onLastFrameClick();
                    }
                }
            });

        }

    }

    /**
     * Shows the warning without any check and hides the last-frame card.
     */
    public void setGoOnPlayingListener(final IGoOnPlayingVideo playingListener) {
        setVisibility(VISIBLE);
        netWarningLayout.setVisibility(VISIBLE);
        lastFrameLayout.setVisibility(GONE);
        continueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the continue button does nothing and the warning stays up.
                // Otherwise it turns AdUtil.adsEnabled on before hiding and resuming.
                if (playingListener!=null){
                    AdUtil.adsEnabled=true;
                    setVisibility(GONE);
                    netWarningLayout.setVisibility(GONE);
                    playingListener.onGoOnPlaying();
                }
            }
        });
    }

    public int getLastFrameViewVisibility(){
        if (lastFrameLayout!=null){
            return lastFrameLayout.getVisibility();
        }
        return GONE;
    }

    public int getNetWarningVisibility(){
        if (netWarningLayout!=null){
            return netWarningLayout.getVisibility();
        }
        return GONE;
    }

    public void setData(AdVideoExtendInfo videoExtendInfo) {
        // Null input is ignored and the earlier extras stay; empty text fields likewise keep the
        // text already shown.
        if(videoExtendInfo==null)return;
        this.videoExtendInfo = videoExtendInfo;
        if (!TextUtils.isEmpty(videoExtendInfo.linkContent)) {
            detailText.setText(this.videoExtendInfo.linkContent);
        }

        if (!TextUtils.isEmpty(videoExtendInfo.lastFrameText)) {
            descText.setText(this.videoExtendInfo.lastFrameText);
        }

        // Picasso loads the icon and falls back to the ad logo on error; without an icon URL the
        // logo is set directly.
        if (videoExtendInfo.lastFrameIcon != null && !TextUtils.isEmpty(videoExtendInfo.lastFrameIcon.imageUrl)) {
            RequestCreator creator = Picasso.with(getContext()).load(videoExtendInfo.lastFrameIcon.imageUrl);

            creator.error(R.drawable.ad_logo);
            creator.into(image);
        }else {
            image.setImageResource(R.drawable.ad_logo);
        }
        // Like the warning panel, the whole view gets a logging-only listener so that it consumes
        // taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MJLogger.print("zdxnative"," ====== this--- click");
            }
        });
    }

    public void setNetWaringVisibility(int visibility){
        if (netWarningLayout !=null){
          netWarningLayout.setVisibility(visibility);
        }
        // The outer view hides only when both panels are gone, so dismissing the warning while the
        // card shows keeps the card visible.
        if (visibility==GONE&&lastFrameLayout.getVisibility()==GONE){
            setVisibility(GONE);
        }
    }
}
