/*
 * A ListView that expands to the combined height of its rows rather than scrolling, and that
 * always reports itself as focused.
 */
package com.dradenix.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapContentListView extends ListView
{
    public WrapContentListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WrapContentListView(final Context context, final AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 以最大的 AT_MOST 高度测量，使列表按全部条目的高度展开
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // The size is Integer.MAX_VALUE >> 2 because MeasureSpec packs the mode into the top two
        // bits, leaving 30 bits for the size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Returning true makes the view act as focused whatever its real focus state.
     */
    @Override
    public boolean isFocused()
    {
        return true;
    }
}
