/*
 * Relative layout that carries a full-size image mask whose transparency is set as an alpha from 0
 * to 255. The mask is created in the constructor at alpha 0, so it starts invisible. onLayout
 * finds it again by its string tag and stretches it over the whole layout. On KitKat and later,
 * measurement also adds the system status bar height to the height spec.
 */
package com.garvenia.area.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.tool.log.MJLogger;

import java.lang.reflect.Field;

/**
 * desc:增加了蒙层的实现。内置操作蒙层：alpha 0-255
 */
public class TitleBarLayout extends RelativeLayout {
    public ImageView maskView;

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private boolean useImageAlphaApi;

    @TargetApi(16)
    private void initView(Context context) {
        // ImageView.setImageAlpha exists from API 16. Older systems fall back to the view's int
        // setAlpha, and both take 0 to 255.
        useImageAlphaApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        maskView = new ImageView(context);
        maskView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (useImageAlphaApi) {
            maskView.setImageAlpha(0);
        } else {
            maskView.setAlpha(0);
        }
        // onLayout locates the mask by this tag, so any other child given the same tag would also
        // be stretched.
        maskView.setTag("imageview_mask");
        // Added during construction, so it comes before any children inflated from XML afterwards
        // and is drawn beneath them.
        addView(maskView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int countView = getChildCount();
        View view;
        for (int index = 0; index < countView; index++) {
            view = getChildAt(index);
            if (view == null || view.getTag() == null || !view.getTag().equals
                    ("imageview_mask")) {
                continue;
            }
            // Child coordinates are relative to the layout: with l 0, r 1080, t 100 and b 300, the
            // mask covers 0 to 1080 by 0 to 200.
            view.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int statusBarHeight = 0;
                try {
                    // Reads the platform's internal status_bar_height dimension id by reflection.
                    // Any failure only logs and leaves the height at 0.
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    Object dimenInstance = dimenClass.newInstance();
                    Field field = dimenClass.getField("status_bar_height");
                    int resId = Integer.parseInt(field.get(dimenInstance).toString());
                    statusBarHeight = getResources().getDimensionPixelSize(resId);
                } catch (Exception e) {
                    MJLogger.e(TAG,e);
                }
                // The pixel height is added directly to the height spec before the superclass
                // measures.
                heightMeasureSpec += statusBarHeight;
            }
        } catch (Exception e) {
            MJLogger.e(TAG,e);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImage(Drawable drawable) {
        if (maskView != null) {
            maskView.setImageDrawable(drawable);
        }
    }

    public void setImage(int resourceId) {
        if (maskView != null) {
            maskView.setImageResource(resourceId);
        }
    }

    public void setImage(Bitmap bitmap) {
        if (maskView != null) {
            maskView.setImageBitmap(bitmap);
        }
    }

    @TargetApi(16)
    public void setImageAlpha(int alpha) {
        if (maskView != null) {
            if (useImageAlphaApi) {
                // Uses the same API-level split as initView. If there is no mask, the call does
                // nothing.
                maskView.setImageAlpha(alpha);
            } else {
                maskView.setAlpha(alpha);
            }
        }
    }

    private static final String TAG = "TitleBarLayout";
}
