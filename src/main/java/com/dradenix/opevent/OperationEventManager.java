/*
 * Fetches operation events for a city and page from the entrance service, keeps them in memory and
 * answers lookups by page and region. requestEventsWithParams applies a per-page, per-city time
 * limit and then sends the request. In the onConvertNotUI callback, saveEntranceEvents replaces
 * the stored events and region beans for that page, and onSuccess then notifies the listener.
 * findEvent and findRegionBean read the same two static vectors under eventLock, while
 * lastRequestTimes is guarded by timeLock. Requests and lookups only go ahead when the app
 * language is ELanguage.CN.
 */
package com.dradenix.opevent;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.log.MJLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class OperationEventManager {

	/**
	 * Lazy holder: the instance is created the first time getInstance touches this class, and JVM
	 * class initialisation makes that creation happen once.
	 */
	private static class InstanceHolder {
		private final static OperationEventManager instance = new OperationEventManager();
	}

	/**
	 * Static store shared through the single instance; each entry describes one region of one page
	 * for one city and carries the fields of that region's first entrance.
	 */
	private static Vector<OperationEvent> events = new Vector<>();
	
	/**
	 * Raw region beans kept beside the events, so findRegionBean can return a region's whole
	 * entrance list.
	 */
	private static Vector<MeServiceEntity.EntranceRegionResListBean> regionBeans = new Vector<>();
	/**
	 * The outer key is the OperationEventPage ordinal, the inner key is the city id, and the value
	 * is the time in epoch millis when a request was last sent. The map is sized to the number of
	 * pages.
	 */
	private ArrayMap<Integer, ArrayMap<Integer, Long>> lastRequestTimes = new ArrayMap<>(OperationEventPage.values().length);
	/**
	 * eventLock guards events and regionBeans, and timeLock guards lastRequestTimes.
	 */
	private final Object eventLock = new Object();
	private final Object timeLock = new Object();

	/**
	 * 保存运营活动数据 将之前已存在的 对此页面此城市已存在的活动数据删除
	 */
	private void saveEntranceEvents(String cityId, String pageNo, MeServiceEntity meServiceEntity){
		// A blank or missing list returns before anything is removed, so the events cached earlier
		// stay in place.
		if(TextUtils.isEmpty(pageNo) || meServiceEntity == null || meServiceEntity.entrance_region_res_list == null || meServiceEntity.entrance_region_res_list.isEmpty()){
			return;
		}
		synchronized (eventLock){
			// Drops every cached event for this page and city, so regions that the new response no
			// longer contains disappear.
			for (Iterator<OperationEvent> it = events.iterator(); it.hasNext(); ) {
				OperationEvent e = it.next();
				if(e != null && e.pageNo.equalsIgnoreCase(pageNo) && e.cityId.equalsIgnoreCase(cityId)){
					it.remove();
				}
			}
			// Region beans carry no city, so any bean whose region_no contains the page string is
			// removed, whatever its city.
			for (Iterator<MeServiceEntity.EntranceRegionResListBean> it = regionBeans.iterator(); it.hasNext(); ) {
				MeServiceEntity.EntranceRegionResListBean e = it.next();
				if(e != null && e.region_no.contains(pageNo)){
					it.remove();
				}
			}
			for (MeServiceEntity.EntranceRegionResListBean bean : meServiceEntity.entrance_region_res_list) {
				// Beans without a region_no are skipped, both as events and as region beans.
				if(bean != null && !TextUtils.isEmpty(bean.region_no)){
					OperationEvent event = new OperationEvent();
					// A region with no entrances still produces an event, but it holds only the
					// city, page and region fields.
					if(bean.entrance_res_list != null && !bean.entrance_res_list.isEmpty()){
						MeServiceEntity.EntranceRegionResListBean.EntranceResListBean firstEntrance = bean.entrance_res_list.get(0);
						event.entranceResList = bean.entrance_res_list;
						// entrance_id is narrowed to int by this cast.
						event.entranceId = (int) firstEntrance.entrance_id;
						event.entranceName = firstEntrance.entrance_name;
						event.linkParam = firstEntrance.link_param;
						event.linkSubType = firstEntrance.link_sub_type;
						event.linkType = firstEntrance.link_type;
						event.picturePath = firstEntrance.picture_path;
						event.sort = firstEntrance.sort;
					}
					event.cityId = cityId;
					event.regionName = bean.region_name;
					event.regionNo = bean.region_no;
					event.pageNo = pageNo;
					// Removing and then adding keeps one copy of each equal bean or event and
					// moves it to the end of the vector.
					if(regionBeans.contains(bean)){
						regionBeans.remove(bean);
					}
					regionBeans.add(bean);
					if (events.contains(event)) {
						events.remove(event);
					}
					events.add(event);
				}
			}
		}
	}

	public static OperationEventManager getInstance() {
		return InstanceHolder.instance;
	}


	/**
	 * The map holds both keys even when their values are null. It must stay mutable, because
	 * requestEventsWithParams adds city_id and page_no to it.
	 */
	private void requestForRegion(AreaInfo areaInfo, String pageNo, String region, String aqiLevel, OperationEventUpdateListener requestListener){
		Map<String, Object> params = new HashMap<>();
		params.put("region_no", region);
		params.put("aqi_level", aqiLevel);
		requestEventsWithParams(areaInfo, pageNo, params, requestListener);
	}
	
	/**
	 * 通过位置获取Event实例
	 */
	public OperationEvent findEvent(OperationEventPosition position){
		// This is a quick exit outside the lock. Emptiness is checked again under eventLock
		// because another thread can change the vector in between.
		if(events == null 
				|| position == null 
				|| position.getRegion() == null 
				|| position.getPage() == null
				|| events.isEmpty()){
				return null;
		}
		// 非中文语言不显示运营图标
		if( SettingCenter.getInstance().getLanguage() != ELanguage.CN){
			return null;
		}
		synchronized (eventLock) {
			if (events == null || events.isEmpty()) {
				return null;
			}
			for(OperationEvent e : events){
				// Stored region numbers carry the page prefix: city 101, page string P and region
				// string R match an event with cityId "101", pageNo P and regionNo "PR". The first
				// match wins.
				if(e != null 
					&& e.cityId.equalsIgnoreCase(String.valueOf(position.getCityId()))
					&& e.pageNo.equalsIgnoreCase(position.getPage().getPageStr())
					&& e.regionNo.equalsIgnoreCase(position.getPage().getPageStr() + position.getRegion().getRegionStr())){
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * 通过位置获取区域数据
	 */
	@Nullable
	public MeServiceEntity.EntranceRegionResListBean findRegionBean(OperationEventPosition position) {
		if (position == null
				|| position.getRegion() == null
				|| position.getPage() == null
				|| regionBeans.isEmpty()) {
			return null;
		}
		// 非中文语言不显示运营图标
		if (SettingCenter.getInstance().getLanguage() != ELanguage.CN) {
			return null;
		}
		synchronized (eventLock) {
			if (regionBeans.isEmpty()) {
				return null;
			}
			for (MeServiceEntity.EntranceRegionResListBean bean : regionBeans) {
				// Matches on region_no alone and does not use the position's city id.
				if (bean != null
						&& bean.region_no.equalsIgnoreCase(position.getPage().getPageStr() + position.getRegion().getRegionStr())) {
					return bean;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * 请求对应事件
	 */
	public void requestEvents(AreaInfo areaInfo, String pageNo, OperationEventUpdateListener requestListener){
		requestForRegion(areaInfo,pageNo, null, null, requestListener);
	}

	/**
	 * 带入参数请求对应事件，同一页面同一城市5分钟内不重复请求
	 */
	public void requestEventsWithParams(AreaInfo areaInfo, final String pageNo, Map<String, Object> params, final OperationEventUpdateListener requestListener){
		// A missing area or page fails the listener at once, without a network call.
		if(areaInfo == null || TextUtils.isEmpty(pageNo)){
			if(requestListener != null){
				requestListener.onFailed();
			}
			return;
		}
		// 非中文语言不显示运营图标
		if( SettingCenter.getInstance().getLanguage() != ELanguage.CN){
			if(requestListener != null){
				requestListener.onFailed();
			}
			return;
		}
		// Only the pages that parsePage recognises are time-limited; any other page is always
		// requested and never recorded.
		OperationEventPage peventPage = OperationEventPosition.parsePage(pageNo);
		
		if(peventPage != null){
			synchronized (timeLock) {
				ArrayMap<Integer, Long> cityRequestMap = lastRequestTimes.get(peventPage.ordinal());
				if(cityRequestMap != null){
					Long lastRequestTime = cityRequestMap.get(areaInfo.cityId);
					if(lastRequestTime != null){
						// Example: if the last request was at 0 ms, a call at 299,999 ms reports
						// onSuccess without sending anything, while a call at 300,000 ms sends a
						// request.
						if((System.currentTimeMillis() - lastRequestTime) < 5 * 60 * 1000){
							if(requestListener != null){
								requestListener.onSuccess();
							}
							return;
						}
					}
				}
			}
		}
		
		EntranceServiceAPI api = new EntranceServiceAPI();

		// This changes the caller's map: city_id and page_no replace any values already there, so
		// params must be non-null and mutable.
		params.put("city_id", areaInfo.cityId);
		params.put("page_no", pageNo);
		api.getServiceInfoWithParams(params, new MJHttpCallback<MeServiceEntity>() {

			@Override
			protected void onConvertNotUI(MeServiceEntity meServiceEntity) {
				super.onConvertNotUI(meServiceEntity);
				// A non-OK response or a null list leaves the cache unchanged.
				if (meServiceEntity == null || meServiceEntity.entrance_region_res_list == null || !meServiceEntity.OK()) {
					return;
				}
				// 请求成功，保存活动
				saveEntranceEvents(String.valueOf(areaInfo.cityId), pageNo, meServiceEntity);
			}

			@Override
			protected void onSuccess(final MeServiceEntity entity) {
				// Uses the same checks as onConvertNotUI, so the listener's onSuccess means the
				// response was accepted.
				if (entity == null || entity.entrance_region_res_list == null || !entity.OK()) {
					if (requestListener != null) {
						requestListener.onFailed();
					}
					return;
				}
				if (requestListener != null) {
					requestListener.onSuccess();
				}
			}

			@Override
			protected void onFailed(MJException e) {
				MJLogger.log("OperationEventManager", "OperationEvent request failed code:" + e.getCode() + "  Exception :" + e.getMessage());
				if (requestListener != null) {
					requestListener.onFailed();
				}
			}
		});

		// The timestamp is written once the request is issued, not when it succeeds, so a request
		// that later fails still starts the five-minute window.
		if(peventPage != null){
			synchronized (timeLock) {
				ArrayMap<Integer, Long> cityRequestMap = lastRequestTimes.get(peventPage.ordinal());
				if(cityRequestMap != null){
					cityRequestMap.put(areaInfo.cityId, System.currentTimeMillis());
				}else{
					cityRequestMap = new ArrayMap<>();
					cityRequestMap.put(areaInfo.cityId, System.currentTimeMillis());
					lastRequestTimes.put(peventPage.ordinal(), cityRequestMap);
				}
			}
		}
	}
	
	/**
	 * 根据位置信息，自动请求对应事件
	 * @param peventPosition
	 * @param requestListener
	 */
	public void requestForPosition(OperationEventPosition peventPosition, OperationEventUpdateListener requestListener){
		// Uses the current area rather than the position's cityId, and the position must have a
		// non-null page.
		requestEvents(MJAreaManager.getCurrentArea(), peventPosition.getPage().getPageStr(), requestListener);
	}
	


	/**
	 * Forwards the entity without caching it and without the language or time checks. The listener
	 * must be non-null.
	 */
	@Deprecated
	public void fetchServiceEntity(String cityId, String pageId, String regionId, final MeServiceEntityListener<MeServiceEntity> listener) {
		new EntranceServiceAPI().getServiceInfo(cityId, pageId, regionId, new MJHttpCallback<MeServiceEntity>() {
			@Override
			protected void onSuccess(MeServiceEntity value) {
				listener.onSuccess(value);
			}

			@Override
			protected void onFailed(MJException e) {
				listener.onFailed(e);
			}
		});
	}

	@Deprecated
	public void fetchServiceString(String cityId, String pageId, final MeServiceEntityListener<String> listener) {
		// Hands back the response body as a string. No region number is sent.
		new EntranceServiceAPI().getServiceString(cityId, pageId, new MJBaseHttpCallback<String>() {
			@Override
			protected void onSuccess(String value) {
				listener.onSuccess(value);
			}

			@Override
			protected void onFailed(MJException e) {
				listener.onFailed(e);
			}
		});
	}

	/**
	 * Private, so the holder's instance is the only one.
	 */
	private OperationEventManager() {
		
	}
}
