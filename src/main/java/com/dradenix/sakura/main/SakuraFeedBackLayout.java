/*
 * A feedback section view for the main adapter whose bindData does nothing, so what it shows comes
 * only from its layout XML.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dradenix.sakura.main.data.MainDataSource;

public class SakuraFeedBackLayout extends LinearLayout implements SakuraMainAdapter.IItemView{
    public SakuraFeedBackLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SakuraFeedBackLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Implements the raw IItemView type, so it accepts a DataHolder of any content and ignores
     * both arguments.
     */
    @Override
    public void bindData(SakuraMainAdapter.DataHolder data, MainDataSource.SAKURA_TAB_TYPE tabType) {

    }
}
