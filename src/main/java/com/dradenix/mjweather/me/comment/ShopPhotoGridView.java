/*
 * Grid view whose measured height grows to fit every row when its layout height is wrap_content;
 * any other height spec is passed to GridView unchanged.
 */
package com.dradenix.mjweather.me.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ShopPhotoGridView extends GridView {
    public ShopPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopPhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
            // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
            // bits, which leaves 30 bits for the size.
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            expandSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
