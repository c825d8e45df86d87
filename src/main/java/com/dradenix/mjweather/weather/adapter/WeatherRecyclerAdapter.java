/*
 * Binds one weather page per area in a RecyclerView and keeps a map from each area's cache key to
 * the holder now showing it, so other code can find a city's page view, sync scrolling across live
 * pages or destroy them together. onBindViewHolder keeps that map and the CacheViewControlManager
 * index current, and onViewRecycled removes the index again. attachPageView and onBindViewHolder
 * share pendingCityId: a city with no view at attach time is bound with the flag set on its next
 * bind.
 */
package com.dradenix.mjweather.weather.adapter;

import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.weather.WeatherPageView;
import com.dradenix.mjweather.weather.avatar.AvatarCurrentCityChangeEvent;
import com.dradenix.mjweather.weather.control.CacheViewControlManager;
import com.dradenix.mjweather.weather.viewholder.WeatherPageViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WeatherRecyclerAdapter extends RecyclerView.Adapter<WeatherPageViewHolder> {
	/**
	 * Keyed by AreaInfo.getCacheKey(); filled only by onBindViewHolder and emptied by
	 * clearHolders.
	 */
	private ArrayMap<Integer, WeatherPageViewHolder> holders;

	private List<AreaInfo> areas;
	/**
	 * -1 means no city is pending; any bind clears it, whether or not the bound city matched.
	 */
	private int pendingCityId = -1;
	/**
	 * Incremented for each created holder, so every holder gets a distinct sequence number.
	 */
	private int holderCount = 0;
	private CacheViewControlManager cacheManager;

	public WeatherRecyclerAdapter(List<AreaInfo> areaInfos) {
		// Stored by reference, so item count and bindings follow later changes to the caller's
		// list.
		areas = areaInfos;
		holders = new ArrayMap<>(9);
		cacheManager = CacheViewControlManager.getInstance();

	}

	@Override
	public int getItemCount() {
		return areas.size();
	}

	public void attachPageView(int position, WeatherPageView view) {
		final AreaInfo areaInfo = areas.get(position);
		if (areaInfo != null) {
			WeatherPageViewHolder existHolder = holders.get(areaInfo.getCacheKey());
			// A page view already held for this area wins over the one passed in.
			WeatherPageView ui = (existHolder != null && existHolder.getPageView() != null) ? existHolder.getPageView() : view;
			if (ui != null) {
				ui.bindCityInfo(areaInfo, true);
			} else {
				// Recorded so the next bind of this city passes true to bindCity.
				pendingCityId = areaInfo.cityId;
			}
		}

	}

	public void updateAllHolders(WeatherPageView pageView, final int curPageViewPosition, final int curViewPagerPosition) {
		for (int i = 0; i < holders.size(); i++) {
			final WeatherPageViewHolder viewHolder = holders.valueAt(i);
			if (viewHolder != null) {
				viewHolder.syncScroll(pageView, curPageViewPosition, curViewPagerPosition);
			}
		}
	}


	public WeatherPageView getPageView(final AreaInfo cityId) {
		WeatherPageViewHolder pageViewHolder = holders.get(cityId.getCacheKey());
		return pageViewHolder != null ? pageViewHolder.getPageView() : null;
	}


	@Override
	public void onBindViewHolder(WeatherPageViewHolder holder, int position) {
		if (position < areas.size() && position >= 0) {
			final AreaInfo areaInfo = areas.get(position);
			if (areaInfo != null) {
				AreaInfo oldArea = holder.getAreaInfo();
				holder.bindCity(areaInfo, pendingCityId == areaInfo.cityId);
				// Drop the old key only if it still points to this holder; another holder may
				// already own that area.
				if (oldArea != null && holders.get(oldArea.getCacheKey()) == holder) {
					holders.remove(oldArea.getCacheKey());
				}
				holders.put(areaInfo.getCacheKey(), holder);
				cacheManager.putCacheIndex(areaInfo, holder.getPagePosition());
				final AreaInfo curArea = MJAreaManager.getCurrentArea();
				// Tells EventBus subscribers that the current city's page has just been bound.
				if (areaInfo.equals(curArea)) {
					EventBus.getDefault().post(new AvatarCurrentCityChangeEvent(areaInfo));
				}
			}
		}
		if (pendingCityId != -1) {
			pendingCityId = -1;
		}
	}

	@Override
	public WeatherPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new WeatherPageViewHolder(new WeatherPageView(parent.getContext()), holderCount++);
	}

	public void clearHolders() {
		int size = holders.size();
		for (int i = 0; i < size; i++) {
			WeatherPageViewHolder holder = holders.valueAt(i);
			if (holder != null) {
				holder.destroy();
			}
		}
		holders.clear();
	}

	@Override
	public void onViewRecycled(WeatherPageViewHolder holder) {
		super.onViewRecycled(holder);
		cacheManager.removeCacheIndex(holder.getAreaInfo(), holder.getPagePosition());
	}
}
