/*
 * Holds the views of one avatar list row as public fields, so state classes can change them
 * directly. The states shown touch only downloadLayout and statusButton. They hide the download
 * area, then set the button's visibility, label, colour and sometimes its background.
 */
package com.dradenix.mjweather.assshop.data.avatar;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjweather.assshop.view.RoundProgressBar;
import com.dradenix.mjweather.assshop.view.TopRightTextView;

public class AvatarViewHolder {
    public ImageView shareImage;
    public TopRightTextView moreText;
    public TextView titleText;
    public TextView descText;
    public ImageView openBoxImage;
    public TextView tagText;
    public ImageView selectedFrame;
    public ImageView coverImage;
    public RoundProgressBar progressBar;
    /**
     * Download progress area. Each state shown hides it and shows statusButton instead.
     */
    public FrameLayout downloadLayout;
    /**
     * 状态按钮
     */
    public TextView statusButton;
    public TextView downloadSizeText;
    public ImageView boxImage;
    public RelativeLayout bottomLayout;
    public ImageView voiceTrialView;
    public ImageView iconImage;
    public ImageView previewImage;
    public ImageView badgeImage;
    public TextView useCountText;

}
