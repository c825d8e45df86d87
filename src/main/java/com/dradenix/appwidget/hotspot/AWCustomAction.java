/*
 * Holds one widget hotspot's configured action, a type plus an action string, and performs it on
 * tap. TYPE_APP actions either match fixed keyword pairs written as word|word, which open the
 * alarm clock, calendar, camera page, home page or voice alarm or send a broadcast, or name a
 * package|class activity to start. TYPE_EVENT actions refresh the current city's weather or rotate
 * to the next saved city. The calendar and alarm openers walk a fixed chain of intents through
 * startActivityIfResolvable and stop at the first that starts, showing a failure toast when none
 * does.
 */
package com.dradenix.appwidget.hotspot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.core.ELayer;
import com.dradenix.appwidget.core.MJWidgetManager;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.util.List;

public class AWCustomAction {

	/**
	 * TYPE_APP actions launch screens or apps; TYPE_EVENT actions change weather state inside the
	 * app.
	 */
	public enum EActionTYPE {
		TYPE_APP, TYPE_EVENT
	}

	public EActionTYPE type;
	/**
	 * Stored by AWHotspotConfig as TYPE=action; a TYPE_APP action must contain a '|' to be acted
	 * on.
	 */
	public String action;

	public AWCustomAction(EActionTYPE type, String action) {
		this.type = type;
		this.action = action;
	}

	/**
	 * 依次尝试启动各日历应用，全部失败时提示
	 */
	private void openCalendar(Context context) {
		// First tries any app declaring the calendar category, then a fixed list of package and
		// class names.
		Intent intent = new Intent();
		// Both branches add the same category string, the literal one for releases before API 15.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
		} else {
			intent.addCategory("android.intent.category.APP_CALENDAR");
		}
		intent.setAction(Intent.ACTION_MAIN);
		// NEW_TASK is needed because startActivity may be called from a context that is not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.google.android.calendar", "com.android.calendar.LaunchActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.htc.calendar", "com.htc.calendar.MonthActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.motorola.calendar", "com.android.calendar.AllInOneActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.asus.calendar", "com.android.calendar.AllInOneActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.samsung.android.calendar", "com.android.calendar.AllInOneActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.bbk.calendar", "com.bbk.calendar.MainActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		// Reached only when every candidate failed to resolve or start.
		Toast.makeText(context, R.string.hots_click_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 依次尝试启动各闹钟应用，全部失败时提示
	 */
	private void openAlarmClock(Context context) {
		Intent intent;
		// Before KitKat the set-alarm screen is tried first; from KitKat on the alarm list, with
		// the set-alarm action retried near the end of the chain.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(AlarmClock.ACTION_SET_ALARM);
		} else {
			intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.coloros.alarmclock", "com.coloros.alarmclock.AlarmClock");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.android.deskclock", "com.android.deskclock.AlarmClock");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.android.alarmclock", "com.android.alarmclock.AlarmClock");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		intent = new Intent();
		intent.setClassName("com.google.android.deskclock", "com.android.deskclock.AlarmClock");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;

		intent = new Intent();
		intent.setClassName("com.google.android.deskclock", "com.android.deskclock.DeskClock");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;

		intent = new Intent();
		intent.setClassName("com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;

		intent = new Intent();
		intent.setClassName("com.android.deskclock", "com.android.deskclock.AlarmsMainActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;

		intent = new Intent(AlarmClock.ACTION_SET_ALARM);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;

		// The last fallback is a bare action string rather than a package and class pair.
		intent = new Intent("com.lge.alarm.alarmclocknew.deskclock");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startActivityIfResolvable(intent, context)) return;
		Toast.makeText(context, R.string.hots_click_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resolves the intent to one concrete activity, pins that component and starts it; returns
	 * false when nothing resolves or startActivity throws, so callers move to the next candidate.
	 */
	private boolean startActivityIfResolvable(Intent intent, Context context) {
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		if (componentName != null) {
			try {
				intent.setComponent(componentName);
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Unlike startActivityIfResolvable, only checks that at least one activity matches, without
	 * starting anything.
	 */
	public boolean hasActivityFor(Context context, Intent intent) {
		if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * A null context returns silently; otherwise the type selects the branch.
	 */
	public void performAction(Context context) {
		if (context == null) {
			return;
		}
		switch (this.type) {
			case TYPE_APP:
				MJLogger.info("aotuman", this.action);
				// An empty action or one without '|' is only logged; exact keyword pairs are
				// checked before the generic package|class split.
				if (!TextUtils.isEmpty(this.action) && this.action.contains("|")) {
					if ("phone_clock|phone_clock".equals(this.action)) {
						openAlarmClock(context);
					} else if ("phone_calendar|phone_calendar".equals(this.action)) {
						openCalendar(context);
					} else if ("sns_camera|sns_camera".equals(this.action)) {
						Postcard clockInFragment = MJRouter.getInstance().build("camera/photoFragment");
						clockInFragment.withString("extra_data_from", "AppWidget");
						clockInFragment.withInt("extra_data_limit", 9);
						clockInFragment.start();
					} else if ("sns_hot_pic|sns_hot_pic".equals(this.action)) { // 打开主页并选中直播页签
						Postcard homeTabActivityRouter = MJRouter.getInstance().build("weather/mainActivity");
						homeTabActivityRouter.withBoolean("selectTabLive", true);
						homeTabActivityRouter.start();
					} else if ("VoiceAlarm|VoiceAlarm".equals(this.action)) {
						MJRouter.getInstance().build("setting/voiceAlarm").start();
					} else if ("voice|voice".equals(this.action)) {
						Intent intent = new Intent("com.dradenix.widget.voice.play");
						context.sendBroadcast(intent);
					} else if ("none|none".equals(this.action)) {
						Toast.makeText(context, DeviceTool.getString(R.string.Widget_no_setting), Toast.LENGTH_SHORT).show();
					} else {
						// 格式为 包名|类名
						String[] pkgName = this.action.split("\\|");
						Intent intent = new Intent();
						intent.setClassName(pkgName[0], pkgName[1]);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Starts only when the package manager reports a matching activity,
						// otherwise shows the failure toast; a SecurityException, thrown when the
						// target is not exported or needs a permission, is logged.
						if (hasActivityFor(context, intent)) {
							try {
								if (intent.resolveActivity(context.getPackageManager()) != null) {
									context.startActivity(intent);
								}
							} catch (SecurityException e) {
								MJLogger.logException("appwidget start error", e);
							}
						} else {
							Toast.makeText(context, R.string.hots_click_failed, Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					MJLogger.error("AWCustomAction", "mAction invalid");
				}

				break;
			case TYPE_EVENT:
				if ("refresh".equals(this.action)) {
					// The toast needs stored weather for the city name; the update request and
					// face redraw happen whether or not it exists.
					Weather data = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
					if (null != data) {
						Toast.makeText(context, DeviceTool.getString(R.string.Widget_update) + data.mDetail.mCityName + DeviceTool.getString(R.string.Widget_wait),
								Toast.LENGTH_SHORT).show();
					}
					new WeatherUpdater().updateWeatherWithType(MJAreaManager.getCurrentArea(), null, WeatherUpdater.UPDATE_TYPE.WIDGET_CLICK);
					MJWidgetManager.getInstance().updateLayer(context, ELayer.FACE);
				} else if ("change".equals(this.action)) {
					List<AreaInfo> areas = MJAreaManager.getAllAreas();
					// With zero or one saved city there is nothing to switch to, so the no-city
					// toast shows.
					if (areas != null && areas.size() > 1) {
						int len = areas.size();
						for (int i = 0; i < len; i++) {
							// Finds the current city's index; if it is not in the list, the loop
							// ends without switching or any toast.
							if (areas.get(i).equals(MJAreaManager.getCurrentArea())) {
								// 切换到列表中的下一个城市
								AreaInfo target = areas.get((i + 1) % len);
								// The modulo wraps from the last city to the first: with three
								// cities and the current at index 2, (2 + 1) % 3 = 0.
								Toast.makeText(context, DeviceTool.getString(R.string.Widget_change) + target.cityName + DeviceTool.getString(R.string.Widget_wait),
										Toast.LENGTH_SHORT).show();
								MJAreaManager.saveCurrentArea(target);
								Intent intent = new Intent("com.dradenix.widget.change.city");
								intent.putExtra("cityInfo", target);
								context.sendBroadcast(intent);
								WeatherRepeater weatherRepeater = new WeatherRepeater();
								// With weather already available the face is redrawn at once;
								// otherwise an update for the target city is requested instead.
								if (weatherRepeater.getCurrentWeather() != null) {
									MJWidgetManager.getInstance().updateLayer(context, ELayer.FACE);
								} else {
									new WeatherUpdater().updateWeatherWithType(target, null, WeatherUpdater.UPDATE_TYPE.WIDGET_CLICK);
								}
								// Returns after the first match, so one tap switches at most once.
								return;
							}
						}
					} else {
						Toast.makeText(context, DeviceTool.getString(R.string.Widget_check_Nocity), Toast.LENGTH_SHORT).show();
					}
				} else if ("voice".equals(this.action)) {
					// The voice event is only logged here.
					MJLogger.info("Type","Voice");
				} else {
					MJLogger.error("AWCustomAction", "unknown action");
				}
				break;
			default:
				break;
		}
	}
}
