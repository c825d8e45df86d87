/*
 * A banner variant of the ad window that inflates its own layout and shows the card's icon image
 * as a banner. It builds the button background from the card's color instead of tinting the button
 * text. Its bindCard skips the base words-background and icon steps, and the banner forwards
 * clicks to the superclass click handling.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.view.PicassoLinearLayout;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;

public class AdWindowFive extends AdWindowNative {

    protected PicassoLinearLayout bannerLayout;

    public AdWindowFive(Context context, ViewGroup parent, AvatarCard adInfo) {
        super(context, parent, adInfo);

    }

    /**
     * Loads only when an icon URL exists; otherwise the banner keeps its layout's own look.
     */
    private void bindBannerImage() {
        if (avatarCard != null && avatarCard.iconInfo != null && !TextUtils.isEmpty(avatarCard.iconInfo.iconUrl)) {
            Picasso.with(context)
                    .load(avatarCard.iconInfo.iconUrl)
                    .into(bannerLayout);
        }
    }

    @Override
    public void bindCard(AvatarCard adInfo) {
        this.avatarCard = adInfo;
        adControl.setAdInfo(adInfo);
        initViews();
        resolveShowType();

        bindButton();
        bindWords();
        bindBannerImage();
        bindClick();
    }

    @Override
    public View getTransView() {
        return bannerLayout;
    }

    @Override
    protected void initViews() {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_ad_window_style_five, parent, false);
        buttonView = rootView.findViewById(R.id.big_window_button);
        bannerLayout = (PicassoLinearLayout) rootView.findViewById(R.id.ll_ad_banner);
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击原生原生广告
                AdWindowFive.super.onClick(v);
            }
        });
        wordsView = (TextView) rootView.findViewById(R.id.big_window_text);
        rootView.setVisibility(View.GONE);
        textLayout = (PicassoLinearLayout) rootView.findViewById(R.id.ll_big_window_text);
        showType = IWindow.SHOW_TYPE.AUTO;
    }

    @Override
    public void bindButton() {
        if (buttonView != null) {
            if (avatarCard == null || TextUtils.isEmpty(avatarCard.buttonContent)) {
                buttonView.setVisibility(View.GONE);
            } else {
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(avatarCard.buttonContent);
                boolean colorApplied = false;
                if (!TextUtils.isEmpty(avatarCard.buttonColor) && avatarCard.buttonColor.startsWith("#")) {
                    try {
                        MJLogger.d("jdoe", "setButton: " + avatarCard.buttonColor);
                        /**按钮颜色*/
                        int buttonColor = Color.parseColor(avatarCard.buttonColor);
                        GradientDrawable buttonNormalDrawable = new GradientDrawable();
                        buttonNormalDrawable.setColor(buttonColor);
                        buttonNormalDrawable.setCornerRadius(DeviceTool.dpToPx(4));
                        GradientDrawable buttonPressedDrawable = new GradientDrawable();
                        // The pressed shade subtracts 50 from each channel, floored at 0, at full
                        // opacity: #FF8040 gives (205, 78, 14), and a channel of 0x20 becomes 0.
                        buttonPressedDrawable.setColor(Color.argb(255, Color.red(buttonColor) - 50 > 0 ? Color.red(buttonColor) - 50 : 0, Color.green(buttonColor) - 50 > 0 ? Color.green(buttonColor) - 50 : 0, Color.blue(buttonColor) - 50 > 0 ? Color.blue(buttonColor) - 50 : 0));
                        buttonPressedDrawable.setCornerRadius(DeviceTool.dpToPx(4));
                        StateListDrawable listDrawable = new StateListDrawable();
                        listDrawable.addState(new int[]{android.R.attr.state_pressed}, buttonPressedDrawable);
                        // The empty state set matches any state, so it must come after the pressed
                        // entry or it would always win.
                        listDrawable.addState(new int[]{}, buttonNormalDrawable);
                        // setBackground exists only from API 16, so older devices use the older
                        // setter.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            buttonView.setBackgroundDrawable(listDrawable);
                        } else {
                            buttonView.setBackground(listDrawable);
                        }
                        // Marks success so the default selector below does not overwrite the
                        // custom background; a button image still replaces it.
                        colorApplied = true;
                    } catch (Exception e) {
                        MJLogger.e("AdWindowFive", e);
                    }
                }
                if (avatarCard.buttonImg != null
                        && !TextUtils.isEmpty(avatarCard.buttonImg.imageUrl)) {
                    Picasso.with(context)
                            .load(avatarCard.buttonImg.imageUrl)
                            .into(buttonView);
                } else if (!colorApplied) {
                    buttonView.setBackgroundResource(R.drawable.big_window_button_selector);
                }
            }
        }
    }
}
