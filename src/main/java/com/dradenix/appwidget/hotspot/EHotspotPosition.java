/*
 * Lists the widget's tappable targets, each tied to a suffix of the intent action string used for
 * it, and maps an incoming action back to its position by that suffix.
 */
package com.dradenix.appwidget.hotspot;

public enum EHotspotPosition {
	LEFT(".widget.action_left"),
	RIGHT(".widget.action_right"),
	BOTTOM_LEFT(".widget.action_bottom_left"),
	BOTTOM_MID(".widget.action_bottom_middle"),
	BOTTOM_RIGHT(".widget.action_bottom_right"),
	COVER(".widget.action_widget_configure"),//封页
	UPDATE_WEATHER(".widget.action.update_weather"),
	CHANGE_CITY(".widget.action.chang_city"),//切换城市
	DAILY_DETAIL(".widget.action_daily_detail"),//天气详情
	SHORT_FORECAST(".widget.action_short_forecast"),//短时预报
	WEATHER_ALERT(".widget.action_weather_alert"),//天气预警
	VOICE_ALARM(".widget.action_voice_alarm"),//语音闹钟
	OPEN_APP(".widget.action_open_app"),//打开APP
	ADD_CITY(".widget.action_add_city"),//添加城市
	WIDGET_SETTING(".widget.action.widget_setting"),//Widget设置
	WIDGET_SETTING_11(".widget.action.setting_11"),
	WIDGET_SETTING_12(".widget.action.setting_12"),
	WIDGET_SETTING_13(".widget.action.setting_13"),
	WIDGET_SETTING_14(".widget.action.setting_14"),
	WIDGET_SETTING_31(".widget.action.setting_31"),
	WIDGET_SETTING_32(".widget.action.setting_32"),
	WIDGET_SETTING_33(".widget.action.setting_33"),
	WIDGET_SETTING_34(".widget.action.setting_34");

	public String mActionSuffix;

	EHotspotPosition(String suffix) {
		this.mActionSuffix = suffix;
	}

	/**
	 * Returns the first constant in declaration order whose suffix occurs anywhere in the action,
	 * or null when none does; for an action ending in .widget.action_right this is RIGHT.
	 */
	public static EHotspotPosition value(String actionStr) {
		EHotspotPosition[] values = EHotspotPosition.values();
		for (EHotspotPosition value : values) {
			if (actionStr.contains(value.mActionSuffix)) return value;
		}
		return null;
	}
}
