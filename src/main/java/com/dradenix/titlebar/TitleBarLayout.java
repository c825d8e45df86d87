/*
 * Fades a full-size background image in behind a title bar's other children. The constructors
 * create that ImageView at alpha 0 and add it as a child. onLayout lets RelativeLayout place every
 * child, then stretches any child tagged with the mask tag over the whole layout. onMeasure
 * enlarges the height by the status bar height on KitKat and later, and the setters change only
 * the stored ImageView.
 */
package com.dradenix.titlebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.tool.DeviceTool;

public class TitleBarLayout extends RelativeLayout {
    public ImageView maskImage;
    /**
     * True on Jelly Bean and later, where ImageView.setImageAlpha exists; older releases fall back
     * to setAlpha(int).
     */
    private boolean imageAlphaSupported;
    /**
     * Stays 0 below KitKat, so onMeasure then adds nothing.
     */
    private int statusBarHeight;

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaskView(context);

    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMaskView(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initMaskView(Context context) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = DeviceTool.getStatusBarHeight();
        }

        imageAlphaSupported = version >= Build.VERSION_CODES.JELLY_BEAN;

        // Added in the constructor, before any children inflated from XML, so it comes first in
        // drawing order beneath them. FIT_XY stretches the image to whatever bounds onLayout gives
        // it, and alpha 0 keeps it invisible until setImageAlpha is called.
        maskImage = new ImageView(context);
        maskImage.setScaleType(ImageView.ScaleType.FIT_XY);
        if (imageAlphaSupported) {
            maskImage.setImageAlpha(0);
        } else {
            maskImage.setAlpha(0);
        }
        maskImage.setTag("imageview_mask");

        addView(maskImage);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if(child != null && child.getTag() != null && child.getTag().equals("imageview_mask")){
                // Child coordinates are relative to this layout, so a width of right - left and a
                // height of bottom - top cover it fully and replace the position RelativeLayout
                // chose.
                child.layout(0 , 0, right - left, bottom - top);
            }
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adding to the encoded spec raises its size part while the mode is kept, so a height spec
        // of 200 becomes 200 plus the status bar height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec + statusBarHeight);

    }

    public void setImage(Bitmap bitmap){
        if(maskImage != null){
            maskImage.setImageBitmap(bitmap);
        }
    }

    public void setImage(int  resId){
        if(maskImage != null){
            maskImage.setImageResource(resId);
        }
    }

    public void setImage(Drawable drawable){
        if(maskImage != null){
            maskImage.setImageDrawable(drawable);
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setImageAlpha(int alpha){
        if(maskImage != null) {
            if (imageAlphaSupported) {
                maskImage.setImageAlpha(alpha);
            } else {
                maskImage.setAlpha(alpha);
            }
        }
    }
}
