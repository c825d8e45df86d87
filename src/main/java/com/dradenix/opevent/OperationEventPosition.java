/*
 * Holds the city, page and region that identify one operation slot, with no setters, plus a parser
 * that turns page strings into OperationEventPage values.
 */
package com.dradenix.opevent;

import android.text.TextUtils;

import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;

public class OperationEventPosition{
	private int cityId;
	private OperationEventPage page;
	private OperationEventRegion region;
	
	/**
	 * Compares case-insensitively against three constants only. It returns null for empty or
	 * unknown strings, and requestEventsWithParams then skips its time limit.
	 */
	public static OperationEventPage parsePage(String pageId){
		if(TextUtils.isEmpty(pageId)){
			return null;
		}
		if(OperationEventPage.P_WEATHER_MAIN.getPageStr().equalsIgnoreCase(pageId)){
			return OperationEventPage.P_WEATHER_MAIN;
		}else if(OperationEventPage.P_SHORT_DETAIL.getPageStr().equalsIgnoreCase(pageId)){
			return OperationEventPage.P_SHORT_DETAIL;
		}else if(OperationEventPage.P_WEATHER_CORRECT.getPageStr().equalsIgnoreCase(pageId)){
			return OperationEventPage.P_WEATHER_CORRECT;
		}
		return null;
	}
	
	public OperationEventPosition(int cityId, OperationEventPage page, OperationEventRegion region){
		this.cityId = cityId;
		this.page = page;
		this.region = region;
	}
	
	public int getCityId() {
		return cityId;
	}

	public OperationEventPage getPage() {
		return page;
	}

	public OperationEventRegion getRegion() {
		return region;
	}
}
