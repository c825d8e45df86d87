/*
 * Supplies the daily-pick banner list with its own item layout, its own click statistics event and
 * an ad container sized from the portrait screen width, while the base banner adapter does the
 * rest of the binding.
 */
package com.dradenix.newliveview.home.adapter;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dradenix.http.snsforum.entity.IBanner;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.category.CategoryListBannerAdapter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;

import java.util.List;
import java.util.Map;

public class DayPerfectAdapter extends CategoryListBannerAdapter {
    public DayPerfectAdapter(Context context, List<IBanner> infoList, Map<Integer, CommonAdControl> adControlMap) {
        super(context, infoList, adControlMap);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_banner_day_perfect_list;
    }

    @Override
    protected void bindAdContainer(FrameLayout adContainer) {
        // The cast assumes the container's parent is a RelativeLayout; any other parent makes this
        // throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        // The net width is portrait width minus 28, and height keeps a 1.742 ratio truncated to
        // int; for example, 1080 gives width 1052 and height 603.
        params.width = DeviceTool.getPortraitWidth() - 44 + 16;
        params.height = (int) (params.width / 1.742f);
    }

    @Override
    protected void trackBannerClick(String text) {
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_BIG_BANNER_CLICK, text);
    }
}
