/*
 * Gives an ImageView the full width from the parent's measure spec and a fixed height of 65/360 of
 * the screen width, computed once per instance.
 */
package com.dradenix.member.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.tool.DeviceTool;

public class MemberTitleImageView extends ImageView{

    /**
     * Truncated to int; for a 1080 px wide screen, 1080 * 65 / 360 = 195 px.
     */
    private int imageHeight = (int) (DeviceTool.getScreenWidth() * 65f / 360);

    public MemberTitleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MemberTitleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, imageHeight);
    }
}
