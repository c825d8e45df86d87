/*
 * Runs a foreground service that keeps an ongoing weather notification (id 1003) for the current
 * area, or for the first saved area if none is current. The static start and cancel helpers decide
 * whether the service should run. onCreate and onStartCommand first post a placeholder through
 * startForeground. showResidentNotification then picks a device-specific RemoteViews layout, fills
 * it from cached weather through buildRemoteViews, and replaces the placeholder. The static device
 * flags and isNoCity, hasFreshData and hasShortAlert are written by showResidentNotification and
 * buildRemoteViews and read by fillShortView and fillBigView, so the render steps must run in the
 * order showResidentNotification calls them. An intent whose action ends in ".action.close" turns
 * the feature off and stops the service.
 */
package com.dradenix.notify;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.dradenix.ScreenReceiver;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.AqiValueProvider;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.base.WeatherDrawableBig;
import com.dradenix.base.notify.MJNotificationChannel;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.push.MJPushService;
import com.dradenix.push.PushDeviceTool;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 常驻通知栏前台Service
 *
 */
public class NotifyService extends Service {
	private static final String TAG = "NotifyService";
	/**
	 * Passed to EasyPermissions.hasPermissions in buildRemoteViews when the weather belongs to a
	 * located area. When that check fails, the short-detail row shows a location-permission prompt
	 * instead of rain news.
	 */
	private static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * Read once when the class loads. It is compared against JELLY_BEAN when deciding whether to
	 * add an expanded view, and against N in fillShortView.
	 */
	public static final int sdkInt = Build.VERSION.SDK_INT;
	private BroadcastReceiver screenReceiver;
	/**
	 * These device flags are static and recomputed at the start of every showResidentNotification.
	 * The layout choices in buildRemoteViews, fillShortView and fillBigView read them, so those
	 * methods see whatever the latest render set.
	 */
	private static boolean isApi11Plus;
	private static boolean isEmui4;
	private static boolean isOldMiui;
	private static boolean isMiuiV8;
	private static boolean isMiuiAbove5;
	private static boolean isSpecialLayout;
	/**
	 * Set true when no area exists at all, or when a located area has no weather and at most one
	 * area is saved. buildRemoteViews then discards whatever layout it built and returns the
	 * no-city layout.
	 */
	private static boolean isNoCity = false;
	/**
	 * Set by buildRemoteViews when it shows or hides the short-detail row in the fresh-data
	 * branch, and read by fillShortView to decide where the short view goes. It is left untouched
	 * on the no-data and stale paths, so it keeps its previous value there.
	 */
	private static boolean hasShortAlert = false;
	/**
	 * Cleared at the start of each showResidentNotification and set only when buildRemoteViews
	 * reaches the fresh-data layout. fillShortView attaches nothing while it is false.
	 */
	private static boolean hasFreshData = false;

	public enum NotifyPhone {
		Normal,
		LowLevel,
		end,
	}

	/**
	 * A null context yields true so callers can go on. Otherwise the feature switch must be on and
	 * the user must not have closed the notification during this start. A missing preference
	 * object yields false.
	 */
	private static boolean needNotify(Context context) {
		if (context == null) {
			return true;
		}
		NotifyPreference notifyPreference = NotifyPreference.getInstance(context);
		return (notifyPreference != null && notifyPreference.isNotifyWeatherSwitch() && !notifyPreference
			.isCloseDuringThisStart());
	}

	/**
	 * Opens MainActivity explicitly with action "<package>.action.notify" and extras marking the
	 * notification as the source. Request code 0 and the identical intent make every call resolve
	 * to the same PendingIntent identity.
	 */
	private static PendingIntent buildContentIntent(Context context) {
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setComponent(new ComponentName(context.getPackageName(), "com.dradenix.mjweather.MainActivity"));
		intent.setAction(context.getPackageName() + ".action.notify");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("isNeedCheckNotify", false);
		intent.putExtra("where", "notify");
		return PendingIntent.getActivity(context, 0, intent, 0);
	}

	private static boolean isApi21Plus() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Calls a static Build.hasSmartBar method through reflection. If the method does not exist or
	 * the call fails, only a device named "mx2" counts as having one.
	 */
	private static boolean hasSmartBar() {
		try {
			Class<?> buildClass = Class.forName("android.os.Build");
			Method method = buildClass.getMethod("hasSmartBar");
			return (boolean) method.invoke(null);
		} catch (Exception e) {
			MJLogger.debug(TAG, "hasSmartBar check failed:" + e.getMessage());
		}

		if (Build.DEVICE.equals("mx2")) {
			return true;
		}

		return false;
	}

	private static boolean isOldMiuiVersion() {
		if (!isMeizuDevice())
			return false;
		String version = DeviceTool.getDisplayId();
		if (TextUtils.isEmpty(version))
			return false;
		return "6.1.0.0A".compareToIgnoreCase(version) < 0;
	}

	/**
	 * Any model containing "nexus" is excluded before the checks. The remaining checks match
	 * "huawei" or "honor" in the manufacturer, brand or model. An exception is logged and yields
	 * false.
	 */
	private static boolean isHuaweiDevice() {
		boolean result = false;
		try {
			if (isNexusDevice()) {
				return result;
			}
			result = Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")
				|| Build.BRAND.toLowerCase(Locale.getDefault()).contains("huawei")
				|| Build.BRAND.toLowerCase(Locale.getDefault()).contains("honor")
				|| Build.MODEL.toLowerCase(Locale.getDefault()).contains("huawei");
		} catch (Exception e) {
			MJLogger.e(TAG, e);
		}
		return result;
	}

	/**
	 * Matches a manufacturer containing "meizu" or a positive hasSmartBar check. Exceptions are
	 * logged and yield false.
	 */
	private static boolean isMeizuDevice() {
		try {
			return Build.MANUFACTURER.toLowerCase().contains("meizu") || hasSmartBar();
		} catch (Exception e) {
			MJLogger.e(TAG, e);
		}
		return false;
	}

	/**
	 * Exact model names. applyThemeColors uses this list to force white text when no text-color
	 * preference is set.
	 */
	private static boolean isSpecialOppoModel() {
		final String model = Build.MODEL;
		return model.equals("OPPO A33")
			|| model.equals("OPPO R9tm")
			|| model.equals("OPPO R9m")
			|| model.equals("OPPO R9s")
			|| model.equals("Le X620");
	}

	private static boolean isNexusDevice() {
		String model = android.os.Build.MODEL.toLowerCase();
		return model.contains("nexus");
	}

	/**
	 * Both flags are reset first so values from an earlier render do not survive. An EMUI API
	 * level of 11 or more sets isApi11Plus, 9 or 10 sets isEmui4, and anything lower leaves both
	 * false.
	 */
	private static void initSdkFlags() {
		isApi11Plus = false;
		isEmui4 = false;
		int emui_api_level = DeviceTool.getEmuiApiLevel();
		if (emui_api_level >= 11) {
			isApi11Plus = true;
		} else if (emui_api_level == 10) {
			isEmui4 = true;
		} else if (emui_api_level == 9) {
			isEmui4 = true;
		}

	}

	/**
	 * Stores onlyChangeToDefault for applyThemeColors to read later, then starts the service in
	 * foreground mode. That mode is why onCreate and onStartCommand post a placeholder through
	 * startForeground straight away. Any Throwable, including one thrown by the start call, is
	 * logged and swallowed.
	 */
	public static void startNotifyIfNeeded(Context context, boolean onlyChangeToDefault) {
		if (null == context) {
			return;
		}
		try {
			if (needNotify(context) && canShowNotify(context)) {
				MJLogger.debug(TAG, "needNotify");

				NotifyPreference notifyPreference = NotifyPreference.getInstance(context);
				if (notifyPreference != null) {
					notifyPreference.setChangeToDefault(onlyChangeToDefault);
				}
				ContextCompat.startForegroundService(context, new Intent(context, NotifyService.class));
			}
		} catch (Throwable e) {
			MJLogger.e(TAG, e);
		}
	}

	/**
	 * Same as startNotifyIfNeeded with onlyChangeToDefault false. applyThemeColors also calls it
	 * to restart the notification after cancelling it.
	 */
	@Keep
	public static void startNotify(Context context) {
		startNotifyIfNeeded(context, false);
	}

	/**
	 * Cancels id 1003, the same id startForeground uses, and then stops the service. Stopping runs
	 * onDestroy, which removes the foreground state and unregisters the receiver.
	 */
	public static void cancelNotify(Context context) {
		if (null == context) {
			return;
		}
		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(1003);
		}
		context.stopService(new Intent(context, NotifyService.class));
	}

	/**
	 * A minimal placeholder in the weather channel with the app name and slogan. It gives
	 * startForeground something to show before any weather has been read.
	 */
	private static Notification buildEmptyNotification(Context context) {
		return new NotificationCompat.Builder(context, MJNotificationChannel.WEATHER.getChannelId())
			.setSmallIcon(R.drawable.moji_icon_transparent)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(context.getString(R.string.slogan))
			.setContentIntent(buildContentIntent(context))
			.build();
	}

	@SuppressLint("NewApi")
	public void showResidentNotification(Context context) {

		// The context is taken in this order: the argument, then the app context, then
		// WeatherProvider's context. If all three are null the render aborts without touching the
		// notification.
		Context currentContext = context;
		if (currentContext == null) {
			currentContext = AppDelegate.getAppContext();
		}
		if (currentContext == null) {
			currentContext = WeatherProvider.getContext();
		}
		if (currentContext == null) {
			MJLogger.info(TAG, "showResidentNotification context null abort");
			return;
		}
		MJLogger.info(TAG, "start showResidentNotification");
		Notification notification = null;
		NotificationManager notificationManager = null;
		try {
			// Reset here so that only this render's buildRemoteViews can mark the data as fresh
			// for fillShortView.
			hasFreshData = false;
			int version = DeviceTool.getMiuiVersion();
			isMiuiAbove5 = version > 5;
			isMiuiV8 = version >= 8;
			initSdkFlags();
			isOldMiui = isOldMiuiVersion();
			// The special layout applies only on API 21+ Huawei, Meizu or MIUI-above-5 devices
			// that are neither EMUI API 11+, EMUI 4 nor old Meizu firmware. For example, a Huawei
			// phone on API 23 with EMUI level 10 sets isEmui4, so isSpecialLayout becomes false.
			if (isApi21Plus() && (isHuaweiDevice() || isMeizuDevice() || isMiuiAbove5)) {
				isSpecialLayout = (!isApi11Plus && !isEmui4 && !isOldMiui);
			} else {
				isSpecialLayout = false;
			}
			notificationManager = ((NotificationManager) currentContext.getSystemService(Context.NOTIFICATION_SERVICE));
			// Screens 320 wide or narrower always get the narrow layout. Wider screens use this
			// precedence: MIUI v8, the special layout, Huawei below EMUI API 11 (exact model
			// P7-L07, EMUI 4, or generic), Oppo, then the default. buildRemoteViews may still swap
			// in a no-data or no-city layout.
			RemoteViews contentView =
				DeviceTool.getScreenWidth() > 320 ?
					isMiuiV8 ? newRemoteViews(currentContext, R.layout.notification_view1_new_v8) :
						isSpecialLayout ? newRemoteViews(currentContext, R.layout.notification_view1_new_special) :
							(isHuaweiDevice() && !isApi11Plus) ?
								(Build.MODEL.equals("HUAWEI P7-L07") ?
									newRemoteViews(currentContext, R.layout.notification_view_huawei_p7)
									: isEmui4 ?
										newRemoteViews(currentContext, R.layout.notification_view_huawei_emui41)
										: newRemoteViews(currentContext, R.layout.notification_view_huawei))
								: PushDeviceTool.isOppoDevice() ?
							newRemoteViews(currentContext, R.layout.notification_view_new_oppo) :
							newRemoteViews(currentContext, R.layout.notification_view_new) :
					newRemoteViews(currentContext, R.layout.notification_view1_narrow);

			// If no area is current, the first saved area is used, if any exists.
			AreaInfo areaInfo = MJAreaManager.getCurrentArea();
			if (areaInfo == null) {
				List<AreaInfo> allAreas = MJAreaManager.getAllAreas();
				if (allAreas != null && !allAreas.isEmpty()) {
					areaInfo = allAreas.get(0);
				}
			}
			Weather weather = null;
			if (areaInfo != null) {
				isNoCity = false;
				// 请求到以后的，显示的天气
				weather = WeatherProvider.getInstance().getWeather(areaInfo);
				// A located area without weather counts as "no city" only when it is the sole
				// saved area. With other cities saved, the no-data layout is shown instead.
				if (areaInfo.isLocation && weather == null) {
					// 自动定位数据为空了
					if (MJAreaManager.getAreaCount() <= 1) {
						isNoCity = true;
					}
				}
			} else {
				isNoCity = true;
			}
			MJLogger.debug(TAG, "showResidentNotification: cityid = " + areaInfo + ", weather = " + (weather == null
				|| weather.mDetail == null ? "null" : weather.mDetail.mCityName));
			Bitmap largeMojiIcon = null;
			// The default icon is WeatherDrawableBig(44) in its day variant, used when weather or
			// its condition is missing. A temperature of -100 marks "unknown" and leaves the
			// ticker empty.
			int smallIconId = new WeatherDrawableBig(44).getDrawableId(true);
			String ticker = "";

			if (weather == null) {
				smallIconId = new WeatherDrawableBig(44).getDrawableId(true);
			} else {
				int temperature = weather.mDetail != null && weather.mDetail.mCondition != null ? weather.mDetail.mCondition.mTemperature
					: -100;
				if (temperature != -100) {
					ticker = UNIT_TEMP.getValueStringByCurrentUnitTemp(temperature, true);
				}
				if (weather.mDetail != null && weather.mDetail.mCondition != null) {
					smallIconId = new WeatherDrawableBig(weather.mDetail.mCondition.mIcon)
						.getDrawableId(weather.mDetail.isDay());
				}
			}
			// The index of today's forecast entry is used as the offset for today's high and low,
			// and as the base for the three following forecast columns.
			int todayIndex = findTodayIndex(weather);
			// Theme 11 makes buildRemoteViews handle the short-detail row for the collapsed view.
			contentView =
				buildRemoteViews(currentContext, weather, contentView, 11, areaInfo != null && areaInfo.isLocation,
					todayIndex);
			// loadBitmap returns a bitmap only for BitmapDrawable resources. On failure, or for
			// any other drawable type, no large icon is set.
			try {
				if (isApi21Plus()) {
					largeMojiIcon = loadBitmap(currentContext, R.drawable.moji_icon_transparent);
				} else {
					largeMojiIcon = loadBitmap(currentContext, R.drawable.notification_icon);
				}
			} catch (Throwable throwable) {
				MJLogger.e(TAG, throwable);
			}
			//8.0 需要添加channel
			NotificationCompat.Builder builder =
				new NotificationCompat.Builder(currentContext, MJNotificationChannel.WEATHER.getChannelId());
			// An ongoing notification that does not auto-cancel, with max priority, public on the
			// lock screen, and not bridged to other devices.
			builder.setSmallIcon(smallIconId)
				.setAutoCancel(false)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis())
				.setTicker(ticker)
				.setPriority(Notification.PRIORITY_MAX)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setContentIntent(buildContentIntent(currentContext))
				.setLocalOnly(true);
			if (largeMojiIcon != null && !largeMojiIcon.isRecycled()) {
				builder.setLargeIcon(largeMojiIcon);
			} else {
				MJLogger.info(TAG, "showResidentNotification mojiIcon not valid");
			}
			if (contentView != null) {
				builder.setCustomContentView(contentView);
			} else {
				MJLogger.info(TAG, "showResidentNotification contentView not valid");
			}
			// fillShortView relies on hasFreshData and hasShortAlert, which buildRemoteViews set
			// just above. It must therefore run after that call.
			if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
				if (isExtendEnabled(currentContext)) {
					fillBigView(currentContext, weather, builder, areaInfo != null && areaInfo.isLocation
						, todayIndex);
				} else {
					fillShortView(currentContext, weather, builder, areaInfo != null && areaInfo.isLocation,
						todayIndex);
				}
			}
			// Any Throwable before this point leaves notification null, which triggers the
			// placeholder fallback below.
			notification = builder.build();
		} catch (Throwable e) {
			MJLogger.e(TAG, e);
		}
		try {
			if (notificationManager != null) {
				try {
					// The old id 1003 entry is cancelled before the same id is posted again
					// through startForeground.
					notificationManager.cancel(1003);
				} catch (Throwable throwable) {
					MJLogger.e(TAG, throwable);
				}
			}
			// This rebuilds the same placeholder as buildEmptyNotification, taking the strings
			// from the service itself.
			if (notification == null) {
				MJLogger.info(TAG, "showResidentNotification notification not valid");
				try {
					notification =
						new NotificationCompat.Builder(currentContext, MJNotificationChannel.WEATHER.getChannelId())
							.setSmallIcon(R.drawable.moji_icon_transparent)
							.setContentTitle(getString(R.string.app_name))
							.setContentText(getString(R.string.slogan))
							.setContentIntent(buildContentIntent(currentContext))
							.build();
				} catch (Throwable throwable) {
					MJLogger.e(TAG, throwable);
				}
			}
			MJLogger.info(TAG, "showResidentNotification: real notify");

			startForeground(1003, notification);
		} catch (Exception e) {
			MJLogger.e(TAG, e);
		}
	}

	/**
	 * Defaults to index 1 when weather, its details or the forecast list are missing, or when no
	 * entry matches. Only the day of year is compared, using the weather's time zone. The first
	 * match wins and null entries are skipped. For example, a list of [yesterday, today, tomorrow]
	 * gives 1, and [today, tomorrow] gives 0.
	 */
	public static int findTodayIndex(Weather weather) {
		int todayIndex = 1;
		if (weather != null && weather.mDetail != null && weather.mDetail.mForecastDayList != null
			&& weather.mDetail.mForecastDayList.mForecastDay != null &&
			!weather.mDetail.mForecastDayList.mForecastDay.isEmpty()) {
			List<ForecastDayList.ForecastDay> forecast = weather.mDetail.mForecastDayList.mForecastDay;
			TimeZone timeZone = weather.mDetail.getTimeZone();
			// 找到今天的日期
			Calendar tempCalendar = Calendar.getInstance();
			Calendar todayCalendar = Calendar.getInstance();
			tempCalendar.setTimeZone(timeZone);
			todayCalendar.setTimeZone(timeZone);
			int count = forecast.size();
			for (int i = 0; i < count; i++) {
				ForecastDayList.ForecastDay day = forecast.get(i);
				if (day != null) {
					try {
						tempCalendar.setTimeInMillis(day.mPredictDate);
						if (tempCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)) {
							todayIndex = i;
							break;
						}
					} catch (Exception e) {
						MJLogger.info(TAG, "Calendar ops error: " + e.getMessage());
					}
				}
			}
		}
		return todayIndex;
	}

	/**
	 * Picks the short layout with the same device precedence as the collapsed view and fills it
	 * with theme 13. When there is no fresh data nothing is attached. With a short alert the view
	 * becomes the big content view. Without one it replaces the collapsed view on Android N and
	 * later only.
	 */
	@SuppressLint("NewApi")
	private static void fillShortView(Context context, Weather weather, NotificationCompat.Builder builder, boolean
		isLocation, int offset) {

		RemoteViews expand;
		if (isMiuiV8) {
			expand = newRemoteViews(context, R.layout.notification_view1_short_new_v8);
		} else if (isSpecialLayout) {
			expand = newRemoteViews(context, R.layout.notification_view1_short_new_special);
		} else if (isHuaweiDevice() && (!isApi11Plus)) {
			if (Build.MODEL.contains("HUAWEI P7-L07")) {
				expand = newRemoteViews(context, R.layout.notification_view_short_huawei_p7);
			} else if (isEmui4) {
				expand = newRemoteViews(context, R.layout.notification_view_short_huawei_emui4);
			} else {
				expand = newRemoteViews(context, R.layout.notification_view_short_huawei);
			}
		} else {
		 	if (PushDeviceTool.isOppoDevice()){
				expand = newRemoteViews(context, R.layout.notification_view1_short_new_oppo);
			}else{
			    expand = newRemoteViews(context, R.layout.notification_view1_short_new);
			}
		}
		expand = buildRemoteViews(context, weather, expand, 13, isLocation, offset);
		if (hasFreshData) {
			if (hasShortAlert) {
				builder.setCustomBigContentView(expand);
			} else {
				if (sdkInt >= Build.VERSION_CODES.N) {
					builder.setCustomContentView(expand);
				}
			}
		}
	}

	/**
	 * Builds an empty notification and inflates its default content layout to read the system
	 * title color. If no TextView carries the title id, it scans the tree with findTextColor.
	 */
	public static int getDefaultTextColor(Context context) {
		Notification notification = new NotificationCompat.Builder(context).build();
		@SuppressWarnings("ConstantConditions") ViewGroup localView = (ViewGroup) LayoutInflater.from(context).inflate(
				notification.contentView.getLayoutId(),
			null, false);
		View title = localView.findViewById(android.R.id.title);
		if (title instanceof TextView) {
			return ((TextView) title).getCurrentTextColor();
		} else {
			return findTextColor(localView);
		}
	}

	/**
	 * Returns true when the default text color is not near black. For example, white text is about
	 * 441.7 away from black, above 180, so the result is true. Text at (50,50,50) is about 86.6
	 * away, so the result is false.
	 */
	public static boolean shouldUseDarkIcon(Context context) {
		return !isColorSimilar(Color.BLACK, getDefaultTextColor(context));
	}

	@SuppressWarnings("SameParameterValue")
	private static boolean isColorSimilar(int color1, int color2) {
		// Alpha is forced to opaque so only the RGB channels count toward the distance.
		int pixel1 = color1 | 0xff000000;
		int pixel2 = color2 | 0xff000000;
		int r = Color.red(pixel1) - Color.red(pixel2);
		int g = Color.green(pixel1) - Color.green(pixel2);
		int b = Color.blue(pixel1) - Color.blue(pixel2);
		// distance2 is the plain Euclidean RGB distance, not its square. Colors closer than 180
		// count as similar.
		double distance2 = Math.sqrt(r * r + g * g + b * b);
		double baselineDistance2 = 3 * 60.0;
		return distance2 < baselineDistance2;
	}

	/**
	 * Walks the view tree breadth-first, queuing nested groups. The color of the last visited
	 * TextView that is not pure white wins. If every TextView is white, or there are none, the
	 * result is 0.
	 */
	private static int findTextColor(ViewGroup rootView) {
		int defaultTextColor = 0;
		LinkedList<ViewGroup> viewLinkedList = new LinkedList<>();
		viewLinkedList.add(rootView);
		while (viewLinkedList.size() > 0) {
			ViewGroup v = viewLinkedList.getFirst();
			for (int i = 0; i < v.getChildCount(); i++) {
				if (v.getChildAt(i) instanceof ViewGroup) {
					viewLinkedList.add((ViewGroup) v.getChildAt(i));
				} else if (v.getChildAt(i) instanceof TextView) {
					TextView textView = (TextView) v.getChildAt(i);
					if (textView.getCurrentTextColor() != Color.WHITE) {
						defaultTextColor = textView.getCurrentTextColor();
					}
				}
			}
			viewLinkedList.remove(v);
		}
		return defaultTextColor;
	}

	/**
	 * Picks the expanded layout with the same device precedence and always sets it as the big
	 * content view. It then fills three forecast columns after today. For example, with a today
	 * index of 1 the columns show entries 2, 3 and 4.
	 */
	@SuppressLint("NewApi")
	private static void fillBigView(Context context, Weather weather, NotificationCompat.Builder builder, boolean
		isLocation, int offset) {
		RemoteViews expand;
		if (isMiuiV8) {
			expand = newRemoteViews(context, R.layout.notification_view1_expand_new_v8);
		} else if (isSpecialLayout) {
			expand = newRemoteViews(context, R.layout.notification_view1_expand_new_special);
		} else if (isHuaweiDevice() && (!isApi11Plus)) {

			if (Build.MODEL.contains("HUAWEI P7-L07")) {
				expand = newRemoteViews(context, R.layout.notification_view1_expand_huawei_p7);
			} else if (isEmui4) {
				expand = newRemoteViews(context, R.layout.notification_view1_expand_huawei_emui4);
			} else {
				expand = newRemoteViews(context, R.layout.notification_view1_expand_huawei);
			}
		} else {
		 	if (PushDeviceTool.isOppoDevice()){
				expand = newRemoteViews(context, R.layout.notification_view1_expand_new_oppo);
			}else{
			    expand = newRemoteViews(context, R.layout.notification_view1_expand_new);
			}
		}
		expand = buildRemoteViews(context, weather, expand, 11, isLocation, offset);

		builder.setCustomBigContentView(expand);
		if (expand != null) {
			fillForecastColumn(context, weather, expand, offset, 1);
			fillForecastColumn(context, weather, expand, offset, 2);
			fillForecastColumn(context, weather, expand, offset, 3);
		}
	}

	/**
	 * 初始化状态栏
	 */
	private void showEmptyNotification() {
		// Runs on every create and start command so that a service started in foreground mode
		// promptly holds a foreground notification before the slower weather render. A failure is
		// only logged.
		try {
			startForeground(1003, buildEmptyNotification(this));
		} catch (Exception e) {
			MJLogger.d(TAG, "Create empty notification failed.", e);
		}
	}

	/**
	 * Oppo, Vivo and devices outside the Oreo series skip the check. Everything else needs
	 * checkNotificationEnabled to pass.
	 */
	private static boolean canShowNotify(Context context) {
		Context currentContext = context;
		if (context == null) {
			currentContext = AppDelegate.getAppContext();
		}

		return DeviceTool.isOppo() || DeviceTool.isVivo() || !DeviceTool.isAndroidOreoSeries() || checkNotificationEnabled(currentContext);

	}

	/**
	 * 8.0开启检查
	 */
	private static boolean checkNotificationEnabled(Context currentContext) {
		currentContext = currentContext == null ? AppDelegate.getAppContext() : currentContext;
		// App-level enablement always comes from the app context. On Android O and later, a
		// weather channel that exists must not have IMPORTANCE_NONE, while a missing channel does
		// not block.
		boolean enabled = NotificationManagerCompat.from(AppDelegate.getAppContext()).areNotificationsEnabled();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager =
				(NotificationManager) currentContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				NotificationChannel channel =
					notificationManager.getNotificationChannel(MJNotificationChannel.WEATHER.getChannelId());
				if (channel != null) {
					enabled &= channel.getImportance() != NotificationManager.IMPORTANCE_NONE && enabled;
				}
			}
		}
		return enabled;
	}

	private void startPushService() {
		try {
			// Starts the push service as a plain service. Any failure is logged and swallowed.
			startService(new Intent(this, MJPushService.class));
		} catch (Throwable e) {
			MJLogger.e(TAG, e);
		}
	}

	@Override
	public void onCreate() {
		// The placeholder goes up first, then the receiver for minute ticks and widget updates is
		// registered, then the push service is started.
		super.onCreate();
		showEmptyNotification();
		registerScreenReceiver();
		startPushService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing true removes the notification along with the foreground state.
		stopForeground(true);
		unregisterScreenReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Posted again on each command so that every start meets the foreground requirement,
			// even though onCreate already posted one.
			showEmptyNotification();
			String action = null;
			if (intent != null) {
				action = intent.getAction();
			}

			MJLogger.info(TAG, "onStartCommand action:" + action);
			NotifyPreference notifyPreference = NotifyPreference.getInstance(getApplicationContext());
			// The close PendingIntent from buildCloseIntent arrives here. The switch is turned off
			// for this start and permanently, the notification is cancelled and the service
			// stopped, and "<package>.action.close.main" is broadcast within the package.
			// START_NOT_STICKY keeps the system from recreating the service.
			if (!TextUtils.isEmpty(action) && action.endsWith(".action.close")) {
				if (notifyPreference != null) {
					notifyPreference.setCloseDuringThisStart(true);
					notifyPreference.setNotifyWeatherSwitch(false);
				}
				cancelNotify(getApplicationContext());
				Intent updateIntent = new Intent(getPackageName() + ".action.close.main");
				updateIntent.setPackage(getPackageName());
				sendBroadcast(updateIntent);
				EventManager.getInstance().onEvent(EVENT_TAG.SET_NOTIFY_CLOSECLICK);
				return START_NOT_STICKY;
			} else if (needNotify(getApplicationContext())) {
				this.showResidentNotification(this);
			}
		} catch (Throwable e) {
			MJLogger.e(TAG, e);
		}
		// START_STICKY lets the system restart the service with a null intent. A null action then
		// falls through to the needNotify branch.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns null for a null context, a missing drawable or a drawable that is not a
	 * BitmapDrawable.
	 */
	private static Bitmap loadBitmap(Context context, int resId) {
		Bitmap bitmap = null;
		if (context == null) {
			return null;
		}
		Drawable drawable = ContextCompat.getDrawable(context, resId);
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			}
		}
		return bitmap;
	}

	/**
	 * Targets this service with action "<package>.action.close", which onStartCommand matches by
	 * suffix. Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent.
	 */
	private static PendingIntent buildCloseIntent(Context context) {
		Intent closeIntent = new Intent(context, NotifyService.class);
		closeIntent.setPackage(context.getPackageName());
		closeIntent.setAction(context.getPackageName() + ".action.close");
		return PendingIntent.getService(context, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static RemoteViews buildRemoteViews(Context context, Weather weather, RemoteViews remoteViews, int
		notifyTheme, boolean isLocation, int offset) {
		getTextColor(context);
		RemoteViews expand = remoteViews;
		// A missing condition goes to the no-data layout. A missing AQI goes to the else branch,
		// where the air slots fall back to wind.
		if (weather == null || weather.mDetail == null || weather.mDetail.mCondition == null) {
			// 没有拿到天气，则显示此布局
			int iconId = new WeatherDrawable(44).getDrawableId(true);
			// The no-data layout is chosen in this order: default, then special, and EMUI 4
			// overrides both. The city name is hidden and the "updating" text is shown.
			int layout = R.layout.notification_no_data1;
			if (isSpecialLayout) {
				layout = R.layout.notification_no_data_special;
			}
			if (isEmui4) {
				layout = R.layout.notification_no_data1_emui4;
			}
			expand = new RemoteViews(context.getPackageName(), layout);
			// Meizu and MIUI-above-5 devices get a transparent icon background.
			if (isMeizuDevice() || isMiuiAbove5) {
				expand.setImageViewResource(R.id.iv_no_data_icon_bg, R.drawable.notif_icon_bg_transparent);
			}
			applyThemeColors(context, expand, R.id.tv_no_data_city_name, R.id.tv_update_state_str, R.id.tv_no_net_update);
			expand.setImageViewResource(R.id.iv_no_data_icon, iconId);
			expand.setViewVisibility(R.id.tv_no_data_city_name, View.GONE);
			expand.setTextViewText(R.id.tv_update_state_str, context.getResources().getString(R.string.weather_updating));
		} else {
			// Weather older than 72 hours (259,200,000 ms since mUpdatetime) gets the no-data
			// layout with the city name and an "enter to update" hint. hasFreshData stays false,
			// so fillShortView attaches nothing.
			long detaTime = System.currentTimeMillis() - weather.mUpdatetime;
			// 取不到天气信息,显示TextView上显示点击获取天气信息
			if (detaTime > 72 * 60 * 60 * 1000) {//3天
				int layout = R.layout.notification_no_data1;
				if (isSpecialLayout) {
					layout = R.layout.notification_no_data_special;
				}
				expand = new RemoteViews(context.getPackageName(), layout);
				if (isMeizuDevice() || isMiuiAbove5) {
					expand.setImageViewResource(R.id.iv_no_data_icon_bg, R.drawable.notif_icon_bg_transparent);
				}
				applyThemeColors(context, expand, R.id.tv_no_data_city_name, R.id.tv_update_state_str, R.id.tv_no_net_update);
				String cityName = weather.mDetail.mCityName;
				if (!TextUtils.isEmpty(cityName)) {
					String showCityname = cityName;
					expand.setTextViewText(R.id.tv_no_data_city_name, showCityname);
				} else {
					expand.setViewVisibility(R.id.tv_no_data_city_name, View.GONE);
				}
				expand.setTextViewText(R.id.tv_update_state_str, context.getResources().getString(R.string
					.notification_enter_update));
			} else {// 正常布局
				hasFreshData = true;
				String cityName = weather.mDetail.mCityName;
				int temperature = weather.mDetail.mCondition.mTemperature;
				String tipString = temperature == -100 ? "" :
					UNIT_TEMP.getValueStringByCurrentUnitTemp(temperature, true);
				// Today's high and low come from the forecast entry at offset. Missing values use
				// the markers -274 and 100, which become empty strings. The unit suffix is still
				// appended, so without a forecast the high text is just the short unit string.
				ForecastDayList.ForecastDay forecastDay = null;
				if (weather.mDetail.mForecastDayList != null && weather.mDetail.mForecastDayList.mForecastDay != null) {
					if (weather.mDetail.mForecastDayList.mForecastDay.size() > offset) {
						forecastDay = weather.mDetail.mForecastDayList.mForecastDay.get(offset);
					}
				}
				int lowTemp = -274;
				int hightTemp = 100;
				if (forecastDay != null) {
					lowTemp = forecastDay.mTemperatureLow;
					hightTemp = forecastDay.mTemperatureHigh;
				}
				String lowTempStr = lowTemp == -274 ? "" : UNIT_TEMP.getValueStringByCurrentUnitTemp
					(lowTemp, false); //最低值
				String hightTempStr = hightTemp == 100 ? "" : UNIT_TEMP
					.getValueStringByCurrentUnitTemp(hightTemp, false);//最高值
				String weatherDetail = weather.mDetail.mCondition.mCondition;
				String updatetime = "";

				long millis = weather.mDetail.mTimeStamp;
				TimeZone timeZone = weather.mDetail.getTimeZone();
				if (timeZone != null && millis > 0) {
					long showTime;
					// The short-forecast timestamp is shown only for located weather that has
					// short data with percent, is younger than 2 hours, and has the process update
					// flag set. Otherwise the condition's update time is used. An empty relative
					// text falls back to formatTime of mTimeStamp, and the "publish" suffix is
					// skipped only for the "out" string.
					if (weather.isLocation() && weather.mDetail.mHasShort == 1 && weather.mDetail.mShortData != null
						&& weather.mDetail.mShortData.percent != null
						// 没显示两小时之前的
						&& System.currentTimeMillis() - weather.mDetail.mShortData.timestamp < 2 * 60 * 60 * 1000
						&& (new ProcessPrefer()).isShortDataUpdateStatus()) {
						showTime = weather.mDetail.mShortData.timestamp;
					} else {
						showTime = weather.mDetail.mCondition.mUpdatetime;
					}
					updatetime = formatPublishTime(context, showTime, timeZone);
					if (updatetime.length() == 0) {
						updatetime = formatTime(millis, timeZone);
					}
					if (!updatetime.equals(context.getResources().getString(R.string.ago_publish_out))) {
						updatetime += context.getResources().getString(R.string.publish);
					}
				}

				// A missing AQI gives level 0, a null description and an empty value string, which
				// sends the air slots to the wind branch below.
				int notify_air_level = weather.mDetail.mAqi != null ? weather.mDetail.mAqi.mLevel : 0;
				String description = weather.mDetail.mAqi != null ? weather.mDetail.mAqi.mDescription : null;
				String wind_dir = weather.mDetail.mCondition.mWindDir; //风向
				double wind_speeds = weather.mDetail.mCondition.mWindSpeeds; //风速
				int wind_level = weather.mDetail.mCondition.mWindLevel;
				String airStr = weather.mDetail.mAqi != null ? "" + weather.mDetail.mAqi.mValue : "";
				WeatherDrawable drawable = new WeatherDrawable(weather.mDetail.mCondition.mIcon);
				int bitmapid = drawable.getDrawableId(weather.mDetail.isDay());

				applyThemeColors(context, expand, R.id.tv_curr_city, R.id.tv_curr_tmp, R.id.tv_tmp_publish_time,
					R.id.tv_curr_describe, R.id.tx_air_pollution3, R.id.tx_air_pollution2, R.id.tv_curr_tmp_high,
					R.id.tv_curr_tmp_low, R.id.tv_special_weather, R.id.text_devide, R.id.tx_air_pollution1, R.id
						.tx_air_pollution0, R.id.tv_weather_describe);

				if (hasSmartBar() || isMiuiAbove5) {
					MJLogger.debug("code", "小米机型Build.DEVICE+" + Build.DEVICE + ",Build.MODEL+" + Build.MODEL +
						",Build" +
						".BRAND+" + Build.BRAND);
					expand.setImageViewResource(R.id.iv_view_icon_bg, R.drawable.notif_icon_bg_transparent);
				}

				expand.setImageViewResource(R.id.iv_curr_icon, bitmapid);
				expand.setTextViewText(R.id.tv_curr_city, cityName);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (isLocation) {
						expand.setTextViewCompoundDrawables(R.id.tv_curr_city, R.drawable.title_location, 0, 0, 0);
					} else {
						expand.setTextViewCompoundDrawables(R.id.tv_curr_city, 0, 0, 0, 0);
					}
				}

				// min_tem holds the high value and goes to the high view, while max_tem holds the
				// low value and goes to the low view.
				String min_tem = (hightTempStr + context.getResources().getString(R.string.tempurature_unit_short));
				expand.setTextViewText(R.id.tv_curr_tmp_high, min_tem);// 最高值
				String max_tem = (lowTempStr + context.getResources().getString(R.string.tempurature_unit_short));
				expand.setTextViewText(R.id.tv_curr_tmp_low, max_tem);// 最低值

				// 是否有天气预警
				boolean isSpecialDay = weather.mDetail.mCondition.mSpecialWeather == 1;
				if (isSpecialDay) {
					expand.setViewVisibility(R.id.tv_special_weather, View.VISIBLE);
					expand.setViewVisibility(R.id.tv_weather_describe, View.INVISIBLE);
					String mTips[] = weather.mDetail.mCondition.mTips.split("\\|\\|");
					if (!"".equals(mTips[0])) {
						String showTips = mTips[0];
						expand.setTextViewText(R.id.tv_special_weather, showTips);
					}
				} else {
					expand.setViewVisibility(R.id.tv_weather_describe, View.VISIBLE);
					expand.setViewVisibility(R.id.tv_special_weather, View.GONE);
					expand.setViewVisibility(R.id.tv_curr_tmp_high, View.VISIBLE);
					expand.setViewVisibility(R.id.tv_curr_tmp_low, View.VISIBLE);
				}

				expand.setTextViewText(R.id.tv_tmp_publish_time, updatetime);
				// On this exact model, the title color is forced onto the description and both air
				// texts.
				if (Build.MODEL.equals("R821T")) {
					expand.setTextColor(R.id.tv_curr_describe, ContextCompat.getColor(context, R.color.notify_title_text_color));
					expand.setTextColor(R.id.tx_air_pollution0, ContextCompat.getColor(context, R.color.notify_title_text_color));
					expand.setTextColor(R.id.tx_air_pollution1, ContextCompat.getColor(context, R.color.notify_title_text_color));
				}
				expand.setTextViewText(R.id.tv_curr_describe, tipString);
				expand.setTextViewText(R.id.tv_weather_describe, weatherDetail);

				if (description == null || description.length() == 0) {
					expand.setViewVisibility(R.id.notification_air_level_img, View.INVISIBLE);
					// 风向描述
					expand.setViewVisibility(R.id.tx_air_pollution2, View.VISIBLE);
					expand.setViewVisibility(R.id.tx_air_pollution3, View.VISIBLE);
					expand.setViewVisibility(R.id.tx_air_pollution0, View.GONE);
					expand.setViewVisibility(R.id.tx_air_pollution1, View.GONE);
					if (wind_dir != null && wind_dir.length() != 0) {
						expand.setTextViewText(R.id.tx_air_pollution2, wind_dir);
					}
					String description_pair = UNIT_SPEED.getWindDescription(String.valueOf(wind_level),
						wind_speeds);
					expand.setTextViewText(R.id.tx_air_pollution3, description_pair);
				} else {
					expand.setViewVisibility(R.id.notification_air_level_img, View.VISIBLE);
					expand.setViewVisibility(R.id.tx_air_pollution2, View.GONE);
					expand.setViewVisibility(R.id.tx_air_pollution3, View.GONE);
					expand.setViewVisibility(R.id.tx_air_pollution0, View.VISIBLE);
					expand.setViewVisibility(R.id.tx_air_pollution1, View.VISIBLE);
					expand.setTextViewText(R.id.tx_air_pollution1, airStr); // 空气值
					// Huawei devices keep only the first two characters of the AQI description.
					if (isHuaweiDevice()) {
						if (description.length() > 2) {
							description = description.substring(0, 2);
						}
					}
					MJLogger.debug(TAG, description + "...." + notify_air_level);
					expand.setImageViewResource(R.id.notification_air_level_img, AqiValueProvider
						.getNotifLevelIcon(notify_air_level));
					expand.setTextViewText(R.id.tx_air_pollution0, description); // 空气描述
				}
				// Both callers pass theme 11 or 13, so the short-detail row is set on every
				// fresh-data render.
				if (13 == notifyTheme || 11 == notifyTheme) {
					// A located area without the location permission shows the permission prompt
					// in the short row. This counts as a short alert for fillShortView.
					if (weather.isLocation() && !EasyPermissions.hasPermissions(context, locationPermissions)) {
						expand.setViewVisibility(R.id.ll_short_detail, View.VISIBLE);
						expand.setTextViewText(R.id.tv_short_describe, context.getString(R.string.notify_no_location_perm));
						applyThemeColors(context, expand, R.id.tv_short_describe);
						hasShortAlert = true;
					} else {
						// Rain news is shown only when rain is flagged, there is text, the data is
						// younger than 2 hours and the process update flag is set. Otherwise the
						// row is hidden and hasShortAlert is cleared.
						ShortDataResp.RadarData shortDataResp = weather.mDetail.mShortData;
						if (shortDataResp != null
							&& 1 == shortDataResp.rain
							&& !TextUtils.isEmpty(shortDataResp.content)
							// 没显示两小时之前的
							&& System.currentTimeMillis() - weather.mDetail.mShortData.timestamp < 2 * 60 * 60 * 1000
							&& (new ProcessPrefer()).isShortDataUpdateStatus()) {
							// 下雨，显示短临
							expand.setViewVisibility(R.id.ll_short_detail, View.VISIBLE);
							expand.setTextViewText(R.id.tv_short_describe, shortDataResp.content);
							applyThemeColors(context, expand, R.id.tv_short_describe);
							hasShortAlert = true;
						} else {
							expand.setViewVisibility(R.id.ll_short_detail, View.GONE);
							hasShortAlert = false;
						}
					}

				}
			}
		}

		// Applies to whichever layout was built above, including the no-data ones. The close
		// button sends the close intent, and it switches to the dark image when the default text
		// color is not near black.
		if (PushDeviceTool.isOppoDevice()) {
			// set close btn
			expand.setOnClickPendingIntent(R.id.tx_close_btn, buildCloseIntent(context));
			try {
				boolean isDark = shouldUseDarkIcon(context);
				if (isDark) {
					expand.setImageViewResource(R.id.tx_close_btn, R.drawable.notify_close_dark_bg);
				}
			} catch (Throwable e) {
				MJLogger.e(TAG, e);
			}
		}
		// Takes precedence over everything above: the built layout, including the Oppo close
		// button wiring, is replaced by the no-city layout, which again lets EMUI 4 override the
		// special layout.
		if (isNoCity) {
			int layout = R.layout.notification_no_city;
			if (isSpecialLayout) {
				layout = R.layout.notification_no_city_special;
			}
			if (isEmui4) {
				layout = R.layout.notification_no_city1_emui4;
			}
			expand = new RemoteViews(context.getPackageName(), layout);
			applyThemeColors(context, expand, R.id.tv_no_city);
			if (isMeizuDevice() || isMiuiAbove5) {
				expand.setImageViewResource(R.id.iv_no_city_icon_bg, R.drawable.notif_icon_bg_transparent);
			}
		}
		return expand;
	}

	/**
	 * A text-color preference of 0 means default. If changeToDefault is set, the flag is cleared
	 * first and the notification is cancelled and restarted through startNotify, which stores
	 * false again, so the restarted render does not restart once more. Without the flag, special
	 * Oppo models get white text. Values 1 to 4 map through getThemeTextColor, and any other
	 * non-zero value maps to color 0.
	 */
	private static void applyThemeColors(Context context, RemoteViews expand, int... id) {
		int textColor = getTextColor(context);
		int backColor = getBackColor(context);
		if (textColor == 0) {
			NotifyPreference notifyPreference = NotifyPreference.getInstance(context);
			if (notifyPreference != null && notifyPreference.isChangeToDefault()) {
				notifyPreference.setChangeToDefault(false);
				cancelNotify(context);
				startNotify(context);
			} else if (isSpecialOppoModel() && null != expand){
				int repalced = getThemeTextColor(context, 4);
				for (int itemid : id) {
					try {
						expand.setTextColor(itemid, repalced);
					} catch (Exception e) {
						MJLogger.e(TAG, e);
					}
				}
			}
		} else if (null != expand) {
			int repalced = getThemeTextColor(context, textColor);
			for (int itemid : id) {
				try {
					expand.setTextColor(itemid, repalced);
				} catch (Exception e) {
					MJLogger.e(TAG, e);
				}
			}
		}
		if (null != expand) {
			// Background preference 0 is transparent, 1 is gray for all three areas, and 2 is
			// white with a separate bottom shade. Any other value leaves the backgrounds as the
			// layout defines them.
			if (backColor == 0) {  //透明底
				expand.setInt(R.id.iv_bakcground, "setBackgroundResource", android.R.color.transparent);
				expand.setInt(R.id.iv_bakcground_bottom, "setBackgroundResource", android.R.color.transparent);
				expand.setInt(R.id.ll_short_detail, "setBackgroundResource", android.R.color.transparent);
			} else if (backColor == 1) { //灰色底
				expand.setInt(R.id.iv_bakcground, "setBackgroundResource", R.color.notify_back_color_gray_top);
				expand.setInt(R.id.iv_bakcground_bottom, "setBackgroundResource", R.color.notify_back_color_gray_top);
				expand.setInt(R.id.ll_short_detail, "setBackgroundResource", R.color.notify_back_color_gray_top);
			} else if (backColor == 2) { //白色底
				expand.setInt(R.id.iv_bakcground, "setBackgroundResource", R.color.notify_back_color_white_top);
				expand.setInt(R.id.iv_bakcground_bottom, "setBackgroundResource", R.color.notify_back_color_white_bottom);
				expand.setInt(R.id.ll_short_detail, "setBackgroundResource", R.color.notify_back_color_white_bottom);
			}
		}
	}

	private static RemoteViews newRemoteViews(Context context, int layoutRes) {
		return new RemoteViews(context.getPackageName(), layoutRes);
	}

	/**
	 * offset selects one of the three column id sets, and the column shows entry currentOffset +
	 * offset. A missing entry leaves the column untouched.
	 */
	private static void fillForecastColumn(Context context, Weather weather, RemoteViews expand, int currentOffset, int
		offset) {

		int iconId = 0;
		int weekdayId = 0;
		int tempRangeId = 0;
		switch (offset) {
			case 1:
				iconId = R.id.iv_weather_icon_1;
				weekdayId = R.id.tv_weekday_1;
				tempRangeId = R.id.tv_temp_range_1;
				break;
			case 2:
				iconId = R.id.iv_weather_icon_2;
				weekdayId = R.id.tv_weekday_2;
				tempRangeId = R.id.tv_temp_range_2;
				break;
			case 3:
				iconId = R.id.iv_weather_icon_3;
				weekdayId = R.id.tv_weekday_3;
				tempRangeId = R.id.tv_temp_range_3;
				break;
			default:
				break;
		}
		int targetIndex = currentOffset + offset;
		ForecastDayList.ForecastDay day = weather != null && weather.mDetail != null && weather.mDetail.mForecastDayList != null && weather
			.mDetail.mForecastDayList.mForecastDay != null && weather.mDetail.mForecastDayList.mForecastDay.size() > targetIndex ?
			weather.mDetail.mForecastDayList.mForecastDay.get(targetIndex) : null;
		if (day != null) {
			applyThemeColors(context, expand, weekdayId, tempRangeId);
			WeatherDrawableBig weatherDrawable = new WeatherDrawableBig(day.mIconDay);
			int weatherId = weatherDrawable.getDrawableId(true);
			String tempRange;
			String weather_descrip_low;
			// The value 100 marks a missing temperature for both low and high. For example, a low
			// of 18 with a high of 100 renders as the formatted 18, then "/--".
			if (day.mTemperatureLow != 100) {
				weather_descrip_low = UNIT_TEMP.getValueStringByCurrentUnitTemp(day.mTemperatureLow, true);
			} else {
				weather_descrip_low = "--";
			}

			String forecast_weather_high;
			if (day.mTemperatureHigh != 100) {
				forecast_weather_high = UNIT_TEMP.getValueStringByCurrentUnitTemp(day.mTemperatureHigh, true);
			} else {
				forecast_weather_high = "--";
			}
			tempRange = weather_descrip_low + "/" + forecast_weather_high;
			expand.setImageViewResource(iconId, weatherId);
			expand.setTextViewText(weekdayId, getWeekName(context, day, weather));
			expand.setTextViewText(tempRangeId, tempRange);
		}
	}

	/**
	 * Non-positive timestamps give an empty string. Hour and minute are joined without zero
	 * padding, so 9:05 renders as "9:5".
	 */
	public static String formatTime(long timestamp, TimeZone timeZone) {
		if (timestamp <= 0) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		calendar.setTimeZone(timeZone);
		return calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
	}

	/**
	 * Cases are checked in order. A timestamp at or after now, or less than a minute old, is
	 * "just". Under an hour gives whole minutes. The same day of year gives "today H:M" and the
	 * previous day gives "yesterday H:M". Under five days gives a floored day count, and anything
	 * older is "out". For example, 30 minutes ago yields "30" plus the minute suffix. If any step
	 * throws, a full date-time string is returned instead.
	 */
	public static String formatPublishTime(Context context, long timestamp, TimeZone timeZone) {
		if (context == null || timestamp <= 0) {
			return "";
		}
		try {
			Calendar timeNow = Calendar.getInstance();
			timeNow.setTimeZone(timeZone);
			long now = timeNow.getTimeInMillis();
			Calendar clock = Calendar.getInstance();
			clock.setTimeInMillis(timestamp);
			clock.setTimeZone(timeZone);
			long start2Now = now - clock.getTimeInMillis();
			final int dayBase = 24 * 60 * 60 * 1000;
			final int oneMinute = 60 * 1000;
			final int oneHour = 60 * 60 * 1000;
			int nowday = timeNow.get(Calendar.DAY_OF_YEAR);
			int clockday = clock.get(Calendar.DAY_OF_YEAR);
			Calendar timeYesterday = Calendar.getInstance();
			timeYesterday.setTimeInMillis(now - dayBase);
			int yesterDay = timeYesterday.get(Calendar.DAY_OF_YEAR);
			if (timestamp >= now) {
				return context.getResources().getString(R.string.ago_publish_just);
			} else if (Math.abs(start2Now) < oneMinute) {
				return context.getResources().getString(R.string.ago_publish_just);
			} else if (Math.abs(start2Now) < oneHour) {
				return start2Now / oneMinute + context.getResources().getString(R.string.short_minute_ago_msg);
			} else if (nowday == clockday) {
				return context.getResources().getString(R.string.today) + " " + clock.get(Calendar.HOUR_OF_DAY) + ":"
					+
					clock.get(Calendar.MINUTE);
			} else if (nowday == yesterDay) {
				return context.getResources().getString(R.string.yesterday) + " " + clock.get(Calendar.HOUR_OF_DAY) +
					":" + clock.get(Calendar.MINUTE);
			} else if (Math.abs(start2Now) < 5 * dayBase) {
				long days = start2Now / dayBase;
				return String.format(context.getResources().getString(R.string.ago_days), days);
			} else {
				return context.getResources().getString(R.string.ago_publish_out);
			}
		} catch (Exception e) {
			MJLogger.e(TAG, e);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
			sf.setTimeZone(timeZone);
			return sf.format(new Date(timestamp));
		}
	}

	public static String getWeekName(Context context, ForecastDayList.ForecastDay day, Weather weather) {
		if (context == null || day == null || weather == null || weather.mDetail == null) {
			return "";
		}
		final String[] weeks = context.getResources().getStringArray(R.array.week_array);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day.mPredictDate);
		c.setTimeZone(weather.mDetail.getTimeZone());
		// DAY_OF_WEEK runs from Sunday (1) to Saturday (7), so the index is 0 to 6. week_array
		// therefore needs seven entries starting with Sunday.
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		return weeks[week];
	}

	private void registerScreenReceiver() {
		// Registers at most once per service instance. ACTION_TIME_TICK reaches only receivers
		// registered in code, which is why this is done here and not in the manifest.
		if (screenReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction("com.dradenix.widget.update.all");
			intentFilter.addAction("com.dradenix.widget.update.language");
			intentFilter.addAction("com.dradenix.widget.update.background");
			intentFilter.addAction("com.dradenix.widget.update.reload");
			screenReceiver = new ScreenReceiver();
			registerReceiver(screenReceiver, intentFilter);
		}
	}

	private void unregisterScreenReceiver() {
		if (screenReceiver != null) {
			// The field is cleared so that a later register call creates a fresh receiver and a
			// second unregister does nothing.
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	/**
	 * Reads the user's expanded-notification preference. A null context or a missing preference
	 * yields false, so the short view is used.
	 */
	private static boolean isExtendEnabled(Context context) {
		if (context == null) {
			return false;
		}
		NotifyPreference notifyPreference = NotifyPreference.getInstance(context);
		return (null != notifyPreference && notifyPreference.isExtendNotificationEnable());
	}

	/**
	 * Returns 0 for a null context or a missing preference, which applyThemeColors treats as
	 * "default color".
	 */
	private static int getTextColor(Context context) {
		if (context == null) {
			return 0;
		}
		NotifyPreference notifyPreference = NotifyPreference.getInstance(context);
		return null != notifyPreference ? notifyPreference.getNotifyTextColor() : 0;
	}

	/**
	 * Maps 1 to gray, 2 to gold, 3 to green and 4 to white. Any other type returns 0.
	 */
	private static int getThemeTextColor(Context context, int textColorType) {
		switch (textColorType) {
			case 1: {
				return ContextCompat.getColor(context, R.color.notify_gray);
			}
			case 2: {
				return ContextCompat.getColor(context, R.color.notify_gold);
			}
			case 3: {
				return ContextCompat.getColor(context, R.color.notify_green);
			}
			case 4: {
				return Color.WHITE;
			}
		}
		return 0;
	}

	/**
	 * Returns 0, which means a transparent background, for a null context or a missing preference.
	 */
	private static int getBackColor(Context context) {
		if (context == null) {
			return 0;
		}
		NotifyPreference notifyPreference = NotifyPreference.getInstance(context);
		return null != notifyPreference ? notifyPreference.getNotifyBackColor() : 0;
	}
}
