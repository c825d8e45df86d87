/*
 * Caches the views of one message row so MsgDetailAdapter.getView can rebind a recycled row
 * without repeating findViewById. It is stored as the row view's tag.
 */
package com.dradenix.user.message.old;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.imageview.RoundCornerImageView;

public class MsgDetailHolder {
    public ImageView pictureView;
    public TextView nameView;
    public TextView timeView;
    public TextView contentView;
    public TextView forumNameView;
    public RoundCornerImageView headerLogoView;
    public ImageView bottomLineView;
    public ImageView bottomLineLeftView;
    public RelativeLayout topMarginLayout;
}
