/*
 * Lists the user's voice alarms and lets them add, retime, switch on or off, set repeat days and
 * vibration, and delete them. Every change is saved through AlarmClockManager, and add and delete
 * then reload the shared alarmClocks list that the adapter reads. Adding an alarm or switching one
 * on needs the voice resource file on disk. Without it, a download dialog appears and pending
 * flags record what the user asked for, and onDownloadDone replays it. Rows expand and collapse
 * with height animations that measure their target layout before the frame is drawn.
 */
package com.dradenix.mjweather.setting.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dradenix.alarm.clock.AlarmClockData;
import com.dradenix.alarm.clock.AlarmClockManager;
import com.dradenix.base.MJActivity;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.voice.modle.VoiceSharedPref;
import com.dradenix.mjweather.voice.AlarmAlertActivity;
import com.dradenix.mjweather.voice.AlarmAlertFullScreenActivity;
import com.dradenix.mjweather.voice.DownloadManager;
import com.dradenix.mjweather.voice.VoiceConstants;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the download listener, so finished downloads arrive in onDownloadDone.
 */
@Router
public class SettingVoiceAlarmActivity extends MJActivity implements DownloadManager.DownloadListener {
	private static final String TAG = "SettingVoiceAlarmActivity";
	/**
	 * 列表界面
	 **/
	private ListView alarmListView;
	/**
	 * Created in onCreate before any method that calls notifyDataSetChanged on it.
	 */
	private AlarmAdapter alarmAdapter;
	/**
	 * Snapshot of the stored alarms that the adapter reads by position; it is replaced after each
	 * add or delete and may be null, which getCount treats as empty.
	 */
	private List<AlarmClockData> alarmClocks;
	private MJTitleBar titleBar;
	/**
	 * Both interpolators are set in onCreate; expandItem uses the show one and collapseItem uses
	 * the hide one.
	 */
	Interpolator showInterpolator;
	Interpolator hideInterpolator;
	/**
	 * 下载相关
	 **/
	private LinearLayout emptyView;
	/**
	 * Holds at most one live download: startDownload cancels the previous one, and onStop cancels
	 * the current one.
	 */
	private DownloadManager downloadManager;
	/**
	 * Set when the add action is pressed while the voice file is missing; onDownloadDone clears it
	 * and opens the time picker.
	 */
	private boolean pendingTimePicker = false;
	/**
	 * Paired with pendingAlarmIndex: both are set when a row's switch is turned on before the
	 * voice file exists.
	 */
	private boolean pendingEnableAfterDownload = false;
	/**
	 * List position of the alarm to enable after download; -1 means none is waiting.
	 */
	private int pendingAlarmIndex = -1;

	/**
	 * Order matters: checkbox i is bound to index i of daysOfWeek's boolean array and written back
	 * with setDay(i, ...).
	 */
	private int[] dayCheckBoxIds = {R.id.alarm_set_radioButton1, R.id.alarm_set_radioButton2, R.id.alarm_set_radioButton3, R.id.alarm_set_radioButton4, R.id.alarm_set_radioButton5, R.id.alarm_set_radioButton6, R.id.alarm_set_radioButton7};

	/**
	 * Stores a disabled 08:30 alarm, then writes the preference so shouldAddDefaultAlarm returns
	 * false on later launches.
	 */
	private void addDefaultAlarm() {
		AlarmClockData defaultAlarm = new AlarmClockData();
		defaultAlarm.hour = 8;
		defaultAlarm.minutes = 30;
		defaultAlarm.enabled = false;
		defaultAlarm.AlarmAlertActivity = AlarmAlertActivity.class.getName();
		defaultAlarm.AlarmAlertFullScreenActivity = AlarmAlertFullScreenActivity.class.getName();
		AlarmClockManager.addAlarmClock(this, defaultAlarm);
		// 更新Adapter内容
		alarmClocks = AlarmClockManager.getAllAlarmClocks(this);
		alarmAdapter.notifyDataSetChanged();
		// 标记已经添加默认闹钟
		VoiceSharedPref pref = new VoiceSharedPref(this);
		pref.putBoolean(VoiceSharedPref.KeyConstant.ADD_DEFAULT_CLOCK, Boolean.FALSE);
	}

	/**
	 * Cached in each row view's tag so recycled rows skip findViewById.
	 */
	static class ItemHolder {
		/* 输入相关 */
		TextView timeText;
		TextView amText;
		TextView repeatText;
		ToggleButton alarmSwitch;
		/* 展开相关 */
		LinearLayout collapseArea;
		LinearLayout expandArea;
		ImageView arrowImage;
		/**
		 * Seven boxes, filled in dayCheckBoxIds order.
		 */
		final CheckBox[] dayCheckBoxes = new CheckBox[7];
		LinearLayout vibrateLayout;
		ImageView deleteButton;
		ToggleButton vibrateSwitch;
		// 整个item的背景
		LinearLayout itemBackground;
		/**
		 * Set at the end of getView; the switch listener copies it into pendingAlarmIndex.
		 */
		int position;

		private ItemHolder() {
		}
	}

	/**
	 * Any exception from the delete or the reload is caught, leaving the list and adapter as they
	 * were.
	 */
	final void deleteAlarm(int position) {
		try {
			AlarmClockManager.deleteAlarmClock(this, position);
			// 更新Adapter内容
			alarmClocks = AlarmClockManager.getAllAlarmClocks(this);
			alarmAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	/**
	 * Synchronized so two callers cannot both create a manager; the old download is cancelled
	 * before a new one for "VoiceRes.zip" starts with the given flag.
	 */
	private synchronized void startDownload(boolean isSetupPlugIn) {
		if (this.downloadManager != null) {
			this.downloadManager.cancel();
		}

		this.downloadManager = new DownloadManager(this, "VoiceRes.zip", this);
		downloadManager.start(isSetupPlugIn);
	}

	/**
	 * 是否需要添加默认的闹钟
	 */
	private boolean shouldAddDefaultAlarm() {
		VoiceSharedPref pref = new VoiceSharedPref(this);
		// Defaults to true when the key has never been written, so a first launch with no alarms
		// adds the default one.
		boolean shouldAlarm = pref.getBoolean(VoiceSharedPref.KeyConstant.ADD_DEFAULT_CLOCK, true);
		return shouldAlarm;
	}

	class AlarmAdapter extends BaseAdapter {
		/**
		 * 45dp in pixels; the collapse animation restores this as the expand area's bottom margin.
		 */
		final int bottomMargin = DeviceTool.dpToPx(45.0F);

		private AlarmAdapter() {
		}

		/**
		 * 折叠条目并播放收起动画
		 *
		 * @param alarm 数据
		 * @param holder ui
		 */
		private void collapseItem(final AlarmClockData alarm, final ItemHolder holder) {
			// Hiding the expand area forces a relayout at collapsed height. The pre-draw listener
			// measures that height, shows the area again and animates back down. Example: start
			// 300px, collapsed 120px gives distance -180. At 0.5 the height is 210 and the top
			// margin -90, sliding the area up under the header.
			final int startHeight = holder.itemBackground.getHeight();
			holder.itemBackground.setBackgroundColor(ContextCompat.getColor(SettingVoiceAlarmActivity.this, R.color.common_white_background));
			holder.expandArea.setVisibility(View.GONE);
			final ViewTreeObserver viewTreeObserver = alarmListView.getViewTreeObserver();
			// 监听ListView开始绘制，然后正式开始播放属性动画。
			viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removing the listener makes the animation start once, not on every later
					// frame.
					if (viewTreeObserver.isAlive()) {
						viewTreeObserver.removeOnPreDrawListener(this);
					}
					final int distance = holder.itemBackground.getHeight() - startHeight;
					holder.expandArea.setVisibility(View.VISIBLE);
					// The repeat summary is refreshed and faded in, since the collapsed row shows
					// it in place of the checkboxes.
					holder.repeatText.setVisibility(View.VISIBLE);
					holder.repeatText.setAlpha(1f);
					String content = alarm.daysOfWeek.getDescription(SettingVoiceAlarmActivity.this, true);
					holder.repeatText.setText(content);
					ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(250);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator arg0) {
							float precent = (Float) arg0.getAnimatedValue();
							ViewGroup.LayoutParams params = holder.itemBackground.getLayoutParams();
							params.height = (int) (startHeight + distance * precent);
							FrameLayout.LayoutParams expandParams = (FrameLayout.LayoutParams) holder.expandArea.getLayoutParams();
							expandParams.setMargins(0, (int) (distance * precent), 0, bottomMargin);
							holder.arrowImage.setRotation((1.0f - precent) * 180.0f);
							holder.repeatText.setAlpha(precent);
							holder.itemBackground.requestLayout();
						}
					});
					animator.setInterpolator(hideInterpolator);
					animator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							// WRAP_CONTENT lets the row resize freely again once the fixed
							// animated height is no longer needed.
							holder.itemBackground.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.expandArea.getLayoutParams();
							params.setMargins(0, 0, 0, bottomMargin);
							holder.expandArea.setVisibility(View.GONE);
							holder.arrowImage.setRotation(0.0f);
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
					animator.start();
					// Returning false skips this frame, so the unanimated collapsed layout never
					// flashes on screen.
					return false;
				}
			});
		}

		/**
		 * Mirrors collapseItem: it shows the expand area, measures the full height in pre-draw,
		 * then snaps back to the start height with a negative top margin. Example: start 120px,
		 * full 300px gives distance 180. At 0.25 the height is 165 and the margin -135, reaching
		 * 300 and 0 at the end.
		 */
		private void expandItem(final ItemHolder holder) {
			holder.itemBackground.setBackgroundColor(Color.WHITE);
			final int startHeight = holder.itemBackground.getHeight();
			holder.expandArea.setVisibility(View.VISIBLE);
			final ViewTreeObserver viewTreeObserver = alarmListView.getViewTreeObserver();
			// 监听ListView开始绘制，然后正式开始播放属性动画。
			viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@SuppressLint("NewApi")
				@Override
				public boolean onPreDraw() {
					if (viewTreeObserver.isAlive()) {
						viewTreeObserver.removeOnPreDrawListener(this);
					}
					final int distance = holder.itemBackground.getHeight() - startHeight;
					// Used as the expand area's bottom margin throughout, keeping it clear of the
					// header row.
					final int collapseHeight = holder.collapseArea.getHeight();
					//改变外层布局高度及展开布局的外边距生成动画效果
					holder.itemBackground.getLayoutParams().height = startHeight;
					android.widget.FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.expandArea.getLayoutParams();
					params.setMargins(0, -distance, 0, collapseHeight);
					MJLogger.d("anim_debug", "distance = " + distance);
					holder.itemBackground.requestLayout();
					ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
					animator.setInterpolator(showInterpolator);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator arg0) {
							float precent = (Float) arg0.getAnimatedValue();
							ViewGroup.LayoutParams params = holder.itemBackground.getLayoutParams();
							params.height = (int) (startHeight + distance * precent);
							FrameLayout.LayoutParams expandParams = (FrameLayout.LayoutParams) holder.expandArea.getLayoutParams();
							expandParams.setMargins(0, (int) -(distance * (1- precent)), 0, collapseHeight);
							holder.arrowImage.setRotation(180.0f * precent);
							holder.repeatText.setAlpha(1f - precent);
							holder.itemBackground.requestLayout();
						}
					});
					animator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							// The arrow ends at 180 degrees and the repeat text is hidden,
							// matching the expanded state that getView's click handler detects
							// through expandArea visibility.
							holder.itemBackground.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
							holder.arrowImage.setRotation(180.0f);
							holder.repeatText.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
					animator.start();
					return false;
				}
			});
		}

		/**
		 * Presets a 24-hour picker to the alarm's time. Confirming writes hour and minute,
		 * switches the alarm on, saves it, and redraws the list.
		 */
		private void showEditTimeDialog(final AlarmClockData alarm,
										final TextView timeText, final TextView amText) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.layout_custom_time_picker_dialog, null);
			// 时间选择器
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
			timePicker.setIs24HourView(true);
			// 预设时间
			timePicker.setCurrentHour(alarm.hour);
			timePicker.setCurrentMinute(alarm.minutes);

			// 提示对话框
			MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(SettingVoiceAlarmActivity.this);
			builder.setCustomView(view);
			builder.setTitleRes(R.string.change_time);
			builder.setPositiveTextRes(R.string.ok);
			builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
					timePicker.clearFocus();
					int hour = timePicker.getCurrentHour();
					int minute = timePicker.getCurrentMinute();
					alarm.hour = hour;
					alarm.minutes = minute;
					alarm.enabled = true;
					AlarmClockManager.updateAlarmClock(SettingVoiceAlarmActivity.this, alarm);
					alarmAdapter.notifyDataSetChanged();
				}
			});
			builder.show();
		}

		@Override
		public int getCount() {
			// Treats a null list as zero rows so the empty view shows.
			return alarmClocks == null ? 0 : alarmClocks.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 时间更新
		 */
		private void updateTimeText(AlarmClockData alarm, TextView timeText, TextView amText) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
			calendar.set(Calendar.MINUTE, alarm.minutes);
			int amPmNum = calendar.get(Calendar.AM_PM);
			boolean is24Hour = DateFormat.is24HourFormat(SettingVoiceAlarmActivity.this);
			if (!is24Hour) {
				amText.setVisibility(View.VISIBLE);
				if (amPmNum == Calendar.AM) {
					amText.setText(getString(R.string.am));
				} else {
					amText.setText(getString(R.string.pm));
				}
			}
			String timeString;
			if (is24Hour) {
				timeString = "kk:mm";
			} else {
				timeString = "h:mm";
			}
			CharSequence text = DateFormat.format(timeString, calendar);
			timeText.setText(text);
		}

		/**
		 * Reuses the cached holder, then rebinds every listener to this position's alarm, because
		 * a recycled view still carries listeners for another alarm.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingVoiceAlarmActivity.this).inflate(
						R.layout.layout_voice_content_item, null);
				holder = new ItemHolder();
				holder.timeText = (TextView) convertView
						.findViewById(R.id.alarm_itme_textView_time);
				holder.amText = (TextView) convertView
						.findViewById(R.id.alarm_item_textView_am);
				holder.repeatText = (TextView) convertView
						.findViewById(R.id.alarm_item_textView_repeat);
				holder.alarmSwitch = (ToggleButton) convertView
						.findViewById(R.id.layout_alarm_switch);

				holder.collapseArea = (LinearLayout) convertView.findViewById(R.id.collapse_expand);
				holder.expandArea = (LinearLayout) convertView.findViewById(R.id.expand_area);
				holder.vibrateLayout = (LinearLayout) convertView.findViewById(R.id.vibrate_layout);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
				holder.vibrateSwitch = (ToggleButton) convertView.findViewById(R.id.vibrate_onoff);
				holder.itemBackground = (LinearLayout) convertView.findViewById(R.id.background_fl);
				ImageView hairline = (ImageView) convertView.findViewById(R.id.hairline);

				for (int i = 0; i < holder.dayCheckBoxes.length; i++) {
					int id = dayCheckBoxIds[i];
					holder.dayCheckBoxes[i] = (CheckBox) convertView.findViewById(id);
				}
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			final AlarmClockData alarm = alarmClocks.get(position);
			// 开关状态
			holder.alarmSwitch.setOnCheckedChangeListener(null);
			holder.alarmSwitch.setChecked(alarm.enabled);
			holder.alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
					MJLogger.d(TAG, "onCheckedChanged");
					if (isCheck) {
						EventManager.getInstance().onEvent(EVENT_TAG.SET_VOICE_PLAY_CLICK, "1");
					} else {
						EventManager.getInstance().onEvent(EVENT_TAG.SET_VOICE_PLAY_CLICK, "0");
					}
					if (arg0.equals(holder.alarmSwitch)) {
						// Turning off is always saved; turning on needs the voice file. Otherwise
						// the switch is reset and the position recorded. That reset fires this
						// listener again with false, which logs "0" and saves the alarm as
						// disabled.
						if (!isCheck || new File(VoiceConstants.hasDownloadFile).exists()) {
							MJLogger.d(TAG, "====");
							AlarmClockManager.enableAlarmClock(SettingVoiceAlarmActivity.this, alarm.id, holder.alarmSwitch.isChecked());
						} else {
							showDownloadDialog();
							holder.alarmSwitch.setChecked(false);
							pendingAlarmIndex = holder.position;
							pendingEnableAfterDownload = true;
						}
					}
				}
			});
			// 时间
			updateTimeText(alarm, holder.timeText, holder.amText);
			// 重复
			String content = alarm.daysOfWeek.getDescription(SettingVoiceAlarmActivity.this, true);
			holder.repeatText.setText(content);
			holder.collapseArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The expand area's visibility is the only record of whether the row is open.
					if (holder.expandArea.getVisibility() == View.GONE) {
						expandItem(holder);
					} else {
						collapseItem(alarm, holder);
					}
				}
			});
			holder.timeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showEditTimeDialog(alarm, holder.timeText, holder.amText);
				}
			});
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(SettingVoiceAlarmActivity.this);
					builder.setTitleRes(R.string.remind);
					builder.setMessageRes(R.string.delete_alarm);
					builder.setPositiveTextRes(R.string.ok);
					builder.setNegativeTextRes(R.string.cancel);
					builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
							// The alarm's id is what gets passed to deleteAlarm.
							deleteAlarm(alarm.id);
						}
					});
					builder.show();
				}
			});

			// 设置是否选中
			boolean[] enabledDays = alarm.daysOfWeek.toBooleanArray();
			for (int i = 0; i < 7; i++) {
				boolean isChecked = enabledDays[i];
				holder.dayCheckBoxes[i].setOnCheckedChangeListener(null);
				holder.dayCheckBoxes[i].setChecked(isChecked);
				holder.dayCheckBoxes[i]
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Rewrites all seven days from the current checkbox states, not
								// only the one that changed, then saves.
								for (int j = 0; j < 7; j++) {
									boolean isChecked2 = holder.dayCheckBoxes[j].isChecked();
									alarm.daysOfWeek.setDay(j, isChecked2);
								}
								AlarmClockManager.updateAlarmClock(SettingVoiceAlarmActivity.this, alarm);
							}
						});
			}
			// 震动
			holder.vibrateSwitch.setOnCheckedChangeListener(null);
			holder.vibrateSwitch.setChecked(alarm.vibrate);
			holder.vibrateSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
													 boolean isChecked) {
							alarm.vibrate = holder.vibrateSwitch.isChecked();
							AlarmClockManager.updateAlarmClock(SettingVoiceAlarmActivity.this, alarm);
						}
					});
			holder.vibrateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the row flips the switch, and the switch's listener saves the new
					// value.
					holder.vibrateSwitch.setChecked(!holder.vibrateSwitch.isChecked());
				}
			});
			// Recorded last, so the switch listener reads this row's current position.
			holder.position = position;
			return convertView;
		}
	}

	/**
	 * The adapter must be attached before addDefaultAlarm, which calls notifyDataSetChanged on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_voice_alarm);
		showInterpolator = new DecelerateInterpolator(1f);
		hideInterpolator = new DecelerateInterpolator(0.7f);
		this.alarmListView = (ListView) this.findViewById(R.id.lv_voice_alarm);
		emptyView = (LinearLayout) this.findViewById(R.id.layout_voice_empty);
		// The ListView shows this layout whenever getCount returns zero.
		alarmListView.setEmptyView(emptyView);
		titleBar = (MJTitleBar) findViewById(R.id.mj_title_bar);
		titleBar.setTitleText(R.string.setting_voice_alarm);
		titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.title_bar_add_right) {
			@Override
			public void onClick(View v) {
				// With the voice file present the picker opens at once; otherwise the request
				// waits in pendingTimePicker until a download finishes.
				File downFile = new File(VoiceConstants.hasDownloadFile);
				if (downFile.exists()) {
					showTimePickerDialog();
				} else {
					pendingTimePicker = true;
					showDownloadDialog();
				}
			}
		});
		// 数据
		this.alarmClocks = AlarmClockManager.getAllAlarmClocks(this);
		alarmAdapter = new AlarmAdapter();
		alarmListView.setAdapter(alarmAdapter);

		// A default alarm is added only when the stored list is empty and the preference still
		// allows it.
		if (alarmClocks != null && alarmClocks.size() == 0
				&& shouldAddDefaultAlarm()) {
			addDefaultAlarm();
		}
		File downFile = new File(VoiceConstants.hasDownloadFile);
		// Starts the voice download on its own when the file is missing and the network type is
		// "wifi".
		if (!downFile.exists() && "wifi".equalsIgnoreCase(DeviceTool.getNetworkType())) {
			startDownload(true);
		}
	}

	/**
	 * The picker starts at the defaults of a new AlarmClockData. Confirming stores that object as
	 * a new enabled alarm and reloads the list.
	 */
	private void showTimePickerDialog() {
		// 时间选择View
		View view = LayoutInflater.from(this).inflate(R.layout.layout_custom_time_picker_dialog, null);
		// 时间选择器
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		final AlarmClockData defaultAlarm = new AlarmClockData();
		timePicker.setCurrentHour(defaultAlarm.hour);
		timePicker.setCurrentMinute(defaultAlarm.minutes);

		// 提示对话框
		MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(SettingVoiceAlarmActivity.this);
		builder.setCustomView(view);
		builder.setTitleRes(R.string.nut_setting_time);
		builder.setPositiveTextRes(R.string.ok);
		builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
				timePicker.clearFocus();
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				defaultAlarm.hour = hour;
				defaultAlarm.minutes = minute;
				defaultAlarm.enabled = true;
				defaultAlarm.AlarmAlertActivity = AlarmAlertActivity.class.getName();
				defaultAlarm.AlarmAlertFullScreenActivity = AlarmAlertFullScreenActivity.class.getName();

				AlarmClockManager.addAlarmClock(SettingVoiceAlarmActivity.this, defaultAlarm);
				alarmClocks = AlarmClockManager.getAllAlarmClocks(SettingVoiceAlarmActivity.this);
				alarmAdapter.notifyDataSetChanged();
			}
		});
		builder.show();
	}

	/**
	 * Install dismisses the dialog and starts a download. Later only dismisses, leaving any
	 * pending flags set, so a later finished download still replays them.
	 */
	private void showDownloadDialog() {
		// 提示对话框
		MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(SettingVoiceAlarmActivity.this);
		builder.setPositiveTextRes(R.string.install_btn);
		builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
				dialog.dismiss();
				startDownload(true);
			}
		});
		builder.setNegativeTextRes(R.string.laterdo_btn);
		builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
				dialog.dismiss();
			}
		});
		builder.setMessageRes(R.string.VoicePlayData);
		builder.build().show();
	}

	@Override
	public void onDownloadDone(boolean isSetupPlugIn) {
		if (isSetupPlugIn) {
			if (pendingTimePicker) {
				pendingTimePicker = false;
				showTimePickerDialog();
			}
			if (pendingEnableAfterDownload && pendingAlarmIndex != -1) {
				try {
					// The enable flag is cleared before the lookup, so a lookup that throws is
					// logged once and not retried.
					pendingEnableAfterDownload = false;
					AlarmClockData alarm = alarmClocks.get(pendingAlarmIndex);
					// 开
					pendingAlarmIndex = -1;
					// Sets the in-memory alarm so the redrawn switch shows on, then saves the
					// enabled state.
					alarm.enabled = true;
					alarmAdapter.notifyDataSetChanged();
					AlarmClockManager.enableAlarmClock(SettingVoiceAlarmActivity.this, alarm.id, alarm.enabled);
				} catch (Exception e) {
					MJLogger.e(TAG, e);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (downloadManager != null) {
			downloadManager.cancel();
		}
	}

}
