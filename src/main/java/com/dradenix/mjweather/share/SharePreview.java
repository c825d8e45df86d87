/*
 * ImageView subclass whose measuring and construction add nothing to ImageView. The two-argument
 * constructor delegates to the three-argument one with default style 0.
 */
package com.dradenix.mjweather.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.tool.AppDelegate;

public class SharePreview extends ImageView {

    public SharePreview(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public SharePreview(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AppDelegate.getAppContext().getResources();


    }

}
