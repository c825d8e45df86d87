/*
 * Maps each adapter item type to a layout resource and wraps the inflated view in a plain
 * BaseMainViewHolder. Each item's behaviour comes from its inflated layout, not from the holder.
 * Any type without a case falls through to return null, so a new ItemType needs its own case here.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.dradenix.sakura.R;

/**
 * 用于创建ViewHolder的工厂
 *
 */
class ViewHolderFactory {

    static SakuraMainAdapter.BaseMainViewHolder createViewHolder(Context context, SakuraMainAdapter.ItemType viewType, ViewGroup parent) {
        // A switch on a null enum throws NullPointerException, so viewType must be non-null.
        switch (viewType) {
            case MAIN_INAGE_VIEW:
                return inflateItem(context, parent, R.layout.sakura_top_banner);
            case HOT_ATTRACTIONS:
                return inflateItem(context, parent, R.layout.sakura_hot_attractions);
            case NEARBY_ATTRACTIONS:
                return inflateItem(context, parent, R.layout.sakura_nearby_attractions);
            case VIP_BANNER:
                return inflateItem(context, parent, R.layout.sakura_vip_banner);
            case SAKURA_FEEDBACK:
                return inflateItem(context, parent, R.layout.sakura_main_feedback);
            case LIVE_VIEW_LIST:
                return inflateItem(context, parent, R.layout.sakura_live_view);
            case BANNER_LINE:
                return inflateItem(context, parent, R.layout.sakura_top_line);
            default:
                break;
        }
        return null;
    }

    private static SakuraMainAdapter.BaseMainViewHolder inflateItem(Context context, ViewGroup parent, @LayoutRes int resID) {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view, leaving attachment to the adapter.
        View view = LayoutInflater.from(context).inflate(resID, parent, false);
        return new SakuraMainAdapter.BaseMainViewHolder(view);
    }
}
