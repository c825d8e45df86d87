/*
 * Builds the daily detail request on the sch host, carrying constellation and calendar switches
 * and a day, parsed into DailyDetailEntity.
 */
package com.dradenix.http.sch;

import android.text.TextUtils;

public class ConstellationRequest extends SchBaseRequest<DailyDetailEntity> {

	public ConstellationRequest(int is_constell, int is_calendar, String constell_id,
	                            long calendar_day, String city_id) {
		super("json/third/daily_detail");
		addKeyValue("is_constell", is_constell);
		addKeyValue("is_calendar", is_calendar);
		// constell_id and city_id are sent only when non-empty, so null or empty strings leave
		// those keys out. The int and long values are always sent.
		if (!TextUtils.isEmpty(constell_id)) {
			addKeyValue("constell_id", constell_id);
		}
		addKeyValue("calendar_day", calendar_day);
		if (!TextUtils.isEmpty(city_id)) {
			addKeyValue("city_id", city_id);
		}
	}

}
