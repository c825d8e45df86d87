/*
 * Shows an alarm screen over the lock screen that displays one day's forecast for the current area
 * and plays a voice report, then closes itself. onCreate reads the alarm from the intent, loads
 * the area's weather, registers the stop receiver and calls updateContent, which builds the view,
 * wires the buttons and starts playback. The activity closes when playback ends, a stop broadcast
 * arrives, a button is clicked, or a camera or focus key is released. The shared alarmData gives
 * the notification to cancel; when it is null, closing only finishes the activity.
 */
package com.dradenix.mjweather.voice;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.alarm.clock.AlarmAlertWakeLock;
import com.dradenix.alarm.clock.AlarmClockData;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.voice.modle.VoiceSimpleData;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AlarmAlertFullScreenActivity extends MJActivity implements View.OnClickListener {
	private static final String TAG = "AlarmAlertFullScreenActivity";

	/**
	 * Set from the launching intent and replaced in onNewIntent; dismissAlarm and
	 * StopVoiceReceiver read its id, and the AlarmAlertActivity subclass forwards it to a new
	 * instance of this class.
	 */
	@Nullable AlarmClockData alarmData;
	private Weather weather;
	private StopVoiceReceiver stopVoiceReceiver;


	private String getWeekDayName(int weekDay) {
		String[] weekdays = getResources().getStringArray(R.array.week_array);
		String name = "";
		// Calendar.SUNDAY is 1 and SATURDAY is 7, so Sunday reads index 0 and Saturday index 6;
		// week_array needs at least seven entries, and any other value yields an empty name.
		if (weekDay >= Calendar.SUNDAY && weekDay <= Calendar.SATURDAY) {
			name = weekdays[weekDay - 1];
		}
		return name;
	}

	/**
	 * Cancels the alarm's notification and closes; for an alarm with id 5 the cancelled
	 * notification id is 306.
	 */
	private void dismissAlarm() {
		final NotificationManager nm = getNotificationManager();
		if (alarmData != null) {
			// 通知id = 闹钟id + 301
			nm.cancel(alarmData.id + 301);
		}
		finish();
	}

	/**
	 * 注册停止语音播放的广播
	 */
	private void registerStopVoiceReceiver() {
		MJLogger.i(TAG, "registerDelReciever");
		// Kept in a field so onDestroy can unregister the same instance.
		stopVoiceReceiver = new StopVoiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dradenix.mjweather.stop_play_voice");
		registerReceiver(stopVoiceReceiver, filter);
	}

	/**
	 * 获取今天在预报列表中的index
	 *
	 * @return index，找不到时返回-1
	 */
	private int findNightForecastIndex(
		List<ForecastDayList.ForecastDay> mForecastDays,
		TimeZone pTimeZone) {
		// -1 tells createVoiceContentView to show the no-data view.
		if (mForecastDays == null || mForecastDays.isEmpty()) {
			return -1;
		}
		Calendar today = Calendar.getInstance(pTimeZone, getResources()
			.getConfiguration().locale);
		Calendar other = Calendar.getInstance(pTimeZone, getResources()
			.getConfiguration().locale);
		// Only the day of year is compared, in the area's time zone, and the first matching entry
		// wins.
		for (int i = 0; i < mForecastDays.size(); i++) {
			other.setTimeInMillis(mForecastDays.get(i).mPredictDate);
			if (today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)) {
				return i;
			}
		}
		return -1;
	}

	private View createNoVoiceView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		return inflater.inflate(R.layout.layout_no_voice_data, null);
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 启动语音进行播放
	 */
	private void startVoicePlay() {
		MJLogger.i(TAG, "startVoicePlay");

		Context application = getApplicationContext();
		// The listener runs when playback ends: it clears the playing flag, frees the player,
		// releases the alarm wake lock and then dismisses the alarm.
		PlayerUtil.playVoiceByAlarm(application, new VoicePlayer.OnVoiceFinishedListener() {
			@Override public void onVoiceFinished() {
				MJLogger.i(TAG, "onVoiceFinished");
				PlayerUtil.setPlaying(false);
				PlayerUtil.releasePlayer();
				AlarmAlertWakeLock.releaseWakeLock();
				dismissAlarm();
			}
		});
	}

	/**
	 * 创建界面
	 */
	private View createVoiceContentView() {
		// Any missing level of the weather data falls back to the no-data view.
		if (weather == null || weather.mDetail == null
			|| weather.mDetail.mForecastDayList == null) {
			// 没有天气
			return createNoVoiceView();
		}
		// Works on a copy so the provider's forecast list is not touched.
		List<ForecastDayList.ForecastDay> mForecastDays = new ArrayList<ForecastDayList.ForecastDay>();
		mForecastDays.addAll(weather.mDetail.mForecastDayList.mForecastDay);
		if (weather.mDetail.getTimeZone() == null) {
			// 找不到时区，直接返回找不到的界面
			return createNoVoiceView();
		}
		int currentIndex = findNightForecastIndex(mForecastDays, weather.mDetail.getTimeZone());
		// Also rejects the -1 returned when no entry matches today.
		if (0 <= currentIndex && currentIndex < mForecastDays.size()) {
			boolean isDay = weather.mDetail.isDay();
			// At night the next day's entry is shown, so a today entry at the end of the list
			// leaves nothing to show.
			if (currentIndex == mForecastDays.size() - 1 && !isDay) {
				// 晚上且没有明天的数据，直接返回找不到的界面
				return createNoVoiceView();
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.layout_voice_content, null);
			LinearLayout dateContainer = (LinearLayout) view.findViewById(R.id.layout_voice_date);
			/** 日期 **/
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_voice_date, null);
			TextView tvCurrentDate = (TextView) linearLayout.findViewById(R.id.textView_date_curr);
			TextView dateTime = (TextView) linearLayout.findViewById(R.id.textView_date);
			TextView weekDay = (TextView) linearLayout.findViewById(R.id.textView_week);
			/** 天气 **/
			TextView sunsetTemperature = (TextView) view.findViewById(R.id.textView_forcecast_night_des);
			ImageView sunsetImg = (ImageView) view.findViewById(R.id.imageView_forecast_night_icon);
			TextView sunriseTemperature = (TextView) view.findViewById(R.id.textView_forcecast_day_des);
			ImageView sunriseImg = (ImageView) view.findViewById(R.id.imageView_forecast_day_icon);
			ForecastDayList.ForecastDay forecastDay = mForecastDays.get(currentIndex);

			TimeZone timeZone = weather.mDetail.getTimeZone();
			Calendar today = Calendar.getInstance(timeZone, getResources()
				.getConfiguration().locale);
			today.setTimeInMillis(forecastDay.mPredictDate);
			int currentDayOfWeek = today.get(Calendar.DAY_OF_WEEK);

			String StrMonth = getString(R.string.voice_month);
			String StrDate = getString(R.string.voice_date);
			// By day, today's entry fills both halves: low temperature with the night icon, high
			// temperature with the day icon.
			if (isDay) {
				//晚上，播放明天的        白天，播放今天的
				MJLogger.d(TAG, "isDay");
				tvCurrentDate.setText(getString(R.string.today) + ", ");
				weekDay.setText(getWeekDayName(currentDayOfWeek) + ", ");
				// Calendar.MONTH is zero-based, so March (2) is shown as 3.
				dateTime.setText((today.get(Calendar.MONTH) + 1) + StrMonth + today.get(Calendar.DAY_OF_MONTH) + StrDate);
				dateContainer.addView(linearLayout);
				sunsetTemperature.setText(forecastDay.mTemperatureLow + "°C");
				sunsetImg.setImageResource(new WeatherDrawable(forecastDay.mIconNight).getDrawableId(false));
				sunriseTemperature.setText(forecastDay.mTemperatureHigh + "°C");
				sunriseImg.setImageResource(new WeatherDrawable(forecastDay.mIconDay).getDrawableId(true));
				linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				MJLogger.d(TAG, "isNight");
				// Morning forecast
				ForecastDayList.ForecastDay morningDay = mForecastDays.get((currentIndex + 1) < mForecastDays.size() ? (currentIndex + 1) : mForecastDays.size() - 1);
				Calendar other = Calendar.getInstance(timeZone, getResources()
					.getConfiguration().locale);
				other.setTimeInMillis(morningDay.mPredictDate);
				int morningDayOfWeek = other.get(Calendar.DAY_OF_WEEK);

				tvCurrentDate.setText(getString(R.string.tomorrow) + ", ");
				weekDay.setText(getWeekDayName(morningDayOfWeek) + ", ");
				dateTime.setText((other.get(Calendar.MONTH) + 1) + StrMonth + other.get(Calendar.DAY_OF_MONTH) + StrDate);
				sunriseTemperature.setText(morningDay.mTemperatureHigh + "°C");
				sunriseImg.setImageResource(new WeatherDrawable(morningDay.mIconDay).getDrawableId(true));
				// The low temperature comes from today's entry, while both icons and the high come
				// from the next day.
				sunsetTemperature.setText(forecastDay.mTemperatureLow + "°C");
				sunsetImg.setImageResource(new WeatherDrawable(morningDay.mIconNight).getDrawableId(false));
				dateContainer.addView(linearLayout);
				linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			// Stretches the content to the screen width.
			view.setMinimumWidth(DeviceTool.getScreenWidth());
			return view;
		} else {
			return createNoVoiceView();
		}
	}

	/**
	 * 更新内容
	 */
	private void updateContent() {
		MJLogger.i(TAG, "updateContent");
		//1.加载布局
		setContentView(R.layout.layout_alarm_alert_fragment);

		//2.显示内容部分
		LinearLayout viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
		// Must follow setContentView, since viewLayout only exists once the layout is set.
		viewLayout.addView(createVoiceContentView());

		//3.设置按钮点击和状态
		Button btnStop = (Button) findViewById(R.id.button_conceal);
		Button btnNotToKnow = (Button) findViewById(R.id.button_stop);
		btnStop.setOnClickListener(this);
		btnNotToKnow.setOnClickListener(this);
		//4.启动语音播放
		startVoicePlay();
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		// True on key release, so dismissal fires on ACTION_UP, while both the down and up events
		// are consumed by returning true.
		boolean currentKeyDown = (event.getAction() == KeyEvent.ACTION_UP);
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_FOCUS:
				if (currentKeyDown) {
					// dismiss the alert
					dismissAlarm();
					MJLogger.d(TAG, "dispatchKeyEvent");
					PlayerUtil.pauseVoice();
				}
				return true;
			default:
				return super.dispatchKeyEvent(event);
		}
	}

	@Override public void finish() {
		super.finish();
	}

	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The same flags are added in onCreate; adding them here again once the window is attached
		// keeps the screen on and shown over the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		MJLogger.i(TAG, "onAttachedToWindow after addFlags:" + getWindow().getAttributes().flags);
	}

	/**
	 * 按钮点击事件处理
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_conceal:
				// Closes without cancelling the notification or pausing playback.
				finish();
				break;
			case R.id.button_stop:
				// dismissAlarm calls finish before the voice is paused, so the pause runs while
				// the activity is finishing.
				dismissAlarm();
				PlayerUtil.pauseVoice();
				break;
			default:
				break;
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		MJLogger.i(TAG, "AlarmAlertFullScreenActivity onCreate");
		VoiceSimpleData simpleData = new VoiceSimpleData(this);
		// Logs the show event with the saved avatar id turned into a string.
		EventManager.getInstance().logEventWithParams(EVENT_TAG.WEATHER_VOICE_BOX_SHOW,
		                                              simpleData.getSavedAvatarId() + "");
		// Null when the intent carries no alarm extra; later code checks for that.
		alarmData = getIntent().getParcelableExtra("intent.extra.alarm");
		MJLogger.i(TAG, "AlarmClockData from intent:" + alarmData);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		MJLogger.i(TAG, "onCreate after addFlags:" + window.getAttributes().flags);
		// May be null; createVoiceContentView handles that by showing the no-data view.
		weather =
			WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
		MJLogger.i(TAG, "obtain weather data:" + weather);
		registerStopVoiceReceiver();
		updateContent();
		EventManager.getInstance().logEvent(EVENT_TAG.WEATHER_VOICE_PLAY_SHOW);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Assumes onCreate registered the receiver; stopVoiceReceiver is cleared only after
		// unregistering.
		unregisterReceiver(stopVoiceReceiver);
		stopVoiceReceiver = null;
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the alarm changes; the shown forecast and running playback stay as they were, so a
		// later dismissal cancels the new alarm's notification.
		alarmData = intent.getParcelableExtra("intent.extra.alarm");
	}

	/**
	 * Reacts to the stop-voice broadcast registered in registerStopVoiceReceiver.
	 */
	private class StopVoiceReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			MJLogger.i(TAG, "StopVoiceReceiver onReceive action=" + intent.getAction());
			// Repeats dismissAlarm's cancel-then-finish steps, but only for the stop-voice action.
			if ("com.dradenix.mjweather.stop_play_voice".equals(intent.getAction())) {
				if (alarmData != null) {
					final NotificationManager nm = getNotificationManager();
					nm.cancel(alarmData.id + 301);
				}
				finish();
			}
		}
	}
}
