/*
 * Holds one full-size weather page in a paged list. It keeps the page index given at creation and
 * the area last bound, and forwards destroy, scroll sync and city binding to the page view.
 */
package com.dradenix.mjweather.weather.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.weather.WeatherPageView;

public class WeatherPageViewHolder extends RecyclerView.ViewHolder {

    private WeatherPageView pageView;
    private AreaInfo areaInfo = null;
    private int position = 0;

    public WeatherPageViewHolder(WeatherPageView itemView, int position) {
        super(itemView);
        pageView = itemView;
        // The page fills the list in both dimensions.
        pageView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        this.position = position;
    }

    public WeatherPageView getPageView() {
        return pageView;
    }

    public void destroy() {
        if (pageView != null) {
            pageView.onDestroy();
        }
    }

    public void syncScroll(WeatherPageView pageViewParent, int first, int top) {
        // Skips the page that produced the scroll, so only the other pages follow its position.
        if (pageView != pageViewParent && pageView != null) {
            pageView.syncScrollPosition(pageViewParent, first, top);
        }
    }

    public void bindCity(AreaInfo info, boolean isNeedRefresh) {
        if (pageView != null) {
            // The area is recorded only when a page view exists, so getAreaInfo stays null
            // otherwise.
            areaInfo = info;
            pageView.bindCityInfo(info, isNeedRefresh);
        }
    }

    public AreaInfo getAreaInfo() {
        return areaInfo;
    }

    public int getPagePosition() {
        return position;
    }
}
