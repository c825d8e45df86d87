/*
 * Plain View used as a list row: it takes a String holder but binds nothing, so it shows only what
 * its layout attributes give it.
 */
package com.dradenix.sakura.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dradenix.sakura.main.SakuraMainAdapter;
import com.dradenix.sakura.main.data.MainDataSource;

public class VipBannerLine extends View implements SakuraMainAdapter.IItemView<String> {

    public VipBannerLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VipBannerLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignores both the holder and the tab type, so binding again never changes the view.
     */
    @Override
    public void bindData(SakuraMainAdapter.DataHolder<String> holder, MainDataSource.SAKURA_TAB_TYPE tabType) {
    }
}
