/*
 * Loads the operation events for the current area and, when the live-view slot holds a usable
 * entrance, requests that entrance's hot pictures. Results go out as EventBus posts rather than
 * return values. loadOperation posts SakuraOperationEvent(false) when there is no area or the
 * request fails, and SakuraOperationEvent(true) after a successful request. A
 * SakuraLiveViewLoadEvent follows only if the picture request returns a non-empty list. The
 * presenter also listens to the ViewPager to track the selected page, which getCurrentTabType and
 * getCurrentPicUrl read.
 */
package com.dradenix.sakura.main;

import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.http.snsforum.PromotionHotPictureRequest;
import com.dradenix.http.snsforum.entity.WaterFallPictureResult;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.sakura.main.data.LiveViewData;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.sakura.main.data.SakuraLiveViewData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SakuraMainActivityPresenter implements ViewPager.OnPageChangeListener {
	/**
	 * Index of the selected pager page; it is updated only by onPageSelected and stays 0 until the
	 * first selection.
	 */
	private int currentPage = 0;

	/**
	 * Only the first entrance resource is used. The result is null when there is no resource, when
	 * its name is empty, or when link_param fails to parse. For example, link_param
	 * {"propertys":{"subject_id":"42"}} gives liveId 42, while a missing or non-numeric subject_id
	 * makes parseLong throw, so null is returned.
	 */
	private LiveViewData toLiveViewData(OperationEvent event) {
		if (event == null || event.entranceResList == null || event.entranceResList.isEmpty()) {
			return null;
		}
		MeServiceEntity.EntranceRegionResListBean.EntranceResListBean bean = event.entranceResList.get(0);
		if (TextUtils.isEmpty(bean.entrance_name)) {
			return null;
		}
		LiveViewData data = new LiveViewData();
		data.liveTitle = bean.entrance_name;
		try {
			JSONObject jsonData = new JSONObject(bean.link_param).optJSONObject("propertys");
			// Without a "propertys" object the data is still returned, with liveId left unset.
			if (jsonData != null) {
				data.liveId = Long.parseLong(jsonData.optString("subject_id"));
			}
			return data;
		} catch (Exception ignore) {
		}
		return null;
	}

	public void loadOperation() {
		OperationEventUpdateListener listener = new OperationEventUpdateListener() {
			@Override
			public void onFailed() {
				EventBus.getDefault().post(new SakuraOperationEvent(false));
			}

			@Override
			public void onSuccess() {
				// The lookup uses the area current when the callback runs, which is read again
				// here rather than reused from the request.
				AreaInfo areaInfo = MJAreaManager.getCurrentArea();
				if (areaInfo != null) {
					OperationEventPosition position = new OperationEventPosition(areaInfo.cityId, OperationEventPage.P_SAKURA_MAIN,
							OperationEventRegion.R_SAKURA_LIVE_VIEW);
					OperationEvent event = OperationEventManager.getInstance().findEvent(position);
					if (event != null && event.entranceResList != null && !event.entranceResList.isEmpty()) {
						LiveViewData data = toLiveViewData(event);
						if (data != null) {
							loadHotPictures(data.liveTitle, data.liveId);
						}
					}
				}
				// Posted whether or not a live-view entrance was found; the picture request
				// started above reports separately through its own callback.
				EventBus.getDefault().post(new SakuraOperationEvent(true));
			}
		};
		AreaInfo info = MJAreaManager.getCurrentArea();
		// With no current area there is nothing to request, so the failure path runs synchronously
		// and posts the false event.
		if (info == null) {
			listener.onFailed();
		} else {
			OperationEventManager.getInstance().requestEvents(info, "sk1", listener);
		}
	}

	public void reloadCurrentFragment(SakuraMainViewPagerAdpter adpter) {
		((SakuraMainFragment) adpter.getItem(0)).reloadData();
	}

	public MainDataSource.SAKURA_TAB_TYPE getCurrentTabType() {
		// The page index maps directly onto the enum order, so page 0 is the first tab type and
		// page 1 the second, matching the location arguments the pager adapter gives its
		// fragments.
		return MainDataSource.SAKURA_TAB_TYPE.values()[currentPage];
	}

	public String getCurrentPicUrl(SakuraMainViewPagerAdpter adpter) {
		return adpter.getPicUrlAt(currentPage);
	}

	/**
	 * loadOperation passes the parsed liveId as timeStap. It is sent as the request's first
	 * argument and copied into the event's timestamp field.
	 */
	public void loadHotPictures(String title, long timeStap) {
		PromotionHotPictureRequest request = new PromotionHotPictureRequest(timeStap, 0, 3, null);
		request.execute(new MJHttpCallback<WaterFallPictureResult>() {
			@Override
			protected void onSuccess(WaterFallPictureResult result) {
				// Failed or empty responses post nothing, so subscribers never receive a live view
				// without pictures.
				if (result != null && result.OK() && result.picture_list != null && !result.picture_list.isEmpty()) {
					SakuraLiveViewData data = new SakuraLiveViewData();
					data.timestamp = timeStap;
					data.caption = title;
					data.picture = result;
					EventBus.getDefault().post(new SakuraLiveViewLoadEvent(data));
				}
			}

			// Failures are dropped and no event is posted.
			@Override
			protected void onFailed(MJException e) {

			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Carries the live-view pictures to the subscribed fragments; only the CHINA tab fragment acts
	 * on it.
	 */
	public static class SakuraLiveViewLoadEvent {
		public SakuraLiveViewData data;
		SakuraLiveViewLoadEvent(SakuraLiveViewData data){
			this.data = data;
		}
	}

	/**
	 * success is false when there was no area or the operation request failed.
	 */
	public static class SakuraOperationEvent {
		public boolean success;

		SakuraOperationEvent(boolean success) {
			this.success = success;
		}

	}
}
