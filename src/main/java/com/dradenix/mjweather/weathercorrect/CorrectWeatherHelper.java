/*
 * Shows a bottom popup that asks the user to confirm a weather condition taken from the
 * short-forecast confirm info, and sends the answer as a weather-correction request.
 * showFeedbackPopup builds the popup on its first call, then shows the question panel and starts a
 * 10-second auto-close countdown. A yes or no click in onClick submits feedback and switches to
 * the success panel, which has its own 5-second countdown. countDownTimer and autoDismissed are
 * shared by these paths and by onDismiss, which stops any running timer and logs a close event
 * only when a timer did not close the popup.
 */
package com.dradenix.mjweather.weathercorrect;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.http.wcr.WCRWeatherCorrectResp;
import com.dradenix.http.wcr.WeatherCorrectRequest;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.R;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;

/**
 * @Description 专为获取确认天气的弹窗而来
 */
public class CorrectWeatherHelper implements View.OnClickListener, PopupWindow.OnDismissListener {
	/**
	 * These stay 0.0 unless the constructor finds a stored location, and submitFeedback passes
	 * them on every request.
	 */
	private double latitude=0.0;
	private double longitude=0.0;

	/**
	 * The tip text fills the popup title and subtitle; confirmType and the confirm icon decide
	 * which conditions submitFeedback reports.
	 */
	private ShortDataResp.ConfirmInfo confirmInfo;
	/**
	 * The field is read once, when the object is created; the popup is built 20 pixels narrower
	 * than this.
	 */
	private int popupWidth = DeviceTool.getScreenWidth(); // 弹窗整体宽度

	private RelativeLayout successLayout;
	private RelativeLayout questionLayout;
	private TextView timeCountView;
	private PopupWindow popupWindow;

	/**
	 * weather.mDetail.mShortData must be non-null, because confirmInfo is read from it right away.
	 */
	public CorrectWeatherHelper(Context context, Weather weather) {
		this.context = context;
		this.weather = weather;
		confirmInfo = this.weather.mDetail.mShortData.confirmInfo;

        MJLocation location = HistoryLocationHelper.getHistoryLocation(context, MJLocationSource.AMAP_LOCATION);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
	}

	/**
	 * Holds whichever countdown is running: the 10-second question timer or the 5-second success
	 * timer.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * A timer's onFinish sets this to true just before it dismisses the popup, and
	 * showFeedbackPopup resets it to false on each show, so onDismiss can tell the two kinds of
	 * close apart.
	 */
	private boolean autoDismissed;
	private Context context;

	private final Weather weather;

	/**
	 * state is 0 for the yes button and 1 for the no button, as passed by onClick. The request is
	 * sent without waiting, and its outcome is only logged.
	 */
	private void submitFeedback(ShortDataResp.ConfirmInfo confirmInfo, int state) {
			int hitWeatherId;
			String hitWeatherString;

			int originWeatherId;
			String originWeatherString;
		// For example, confirmType 2 with a "no" answer takes this branch and reports the confirm
		// icon as the original condition. confirmType 1 with a "no" answer falls to the else
		// branch, where hit and original are both the current condition.
		if ((1 == confirmInfo.confirmType && 0 == state) || (2 == confirmInfo.confirmType && 1 == state)) {
			hitWeatherId = weather.mDetail.mCondition.mIcon;
			hitWeatherString = weather.mDetail.mCondition.mCondition;

			originWeatherId = confirmInfo.comfirmIcon;
			originWeatherString = confirmInfo.comfirmIconDesc;
		} else {
			hitWeatherId = weather.mDetail.mCondition.mIcon;
			hitWeatherString = weather.mDetail.mCondition.mCondition;

			originWeatherId = hitWeatherId;
			originWeatherString = hitWeatherString;
		}


		new WeatherCorrectRequest(weather.mDetail.mCityId,
				hitWeatherId, hitWeatherString, originWeatherId,originWeatherString, weather.mDetail.mStreetName, latitude, longitude,
				0L, "").enqueue(new MJHttpCallback<WCRWeatherCorrectResp>() {
			@Override
			protected void onSuccess(WCRWeatherCorrectResp value) {
				MJLogger.log("CorrectWeatherHelper", "TabFragment bottom feedback success");
			}

			@Override
			protected void onFailed(MJException exception) {
				MJLogger.log("CorrectWeatherHelper", "TabFragment bottom feedback error" + exception);
			}
		});


	}

	/**
	 * The running question timer must be cancelled first; otherwise its onFinish could close the
	 * popup before the 5 seconds run out, and its ticks would keep rewriting the countdown text.
	 */
	private void showSuccessState() {
		if(countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer=null;
		}
		if (questionLayout != null) {
			questionLayout.setVisibility(View.GONE);
		}
		if (successLayout != null) {
			successLayout.setVisibility(View.VISIBLE);
		}
		// This timer has no per-second update, so the countdown text keeps its last value while
		// the success panel shows.
		countDownTimer = new CountDownTimer(5000, 1000) {
			@Override
			public void onFinish() {
				if (null != popupWindow && popupWindow.isShowing()) {
					autoDismissed = true;
					popupWindow.dismiss();
				}
			}


			@Override
			public void onTick(long millisUntilFinished) {
			}

		};
		countDownTimer.start();

	}

	/**
	 * The early return stops repeated calls from starting extra timers on a popup that is already
	 * visible.
	 */
	public void showFeedbackPopup(View targetView) {
		if (null != popupWindow && popupWindow.isShowing()) {
			return;
		}
		// Views are inflated and listeners attached only once; later calls reuse the same popup.
		if (null == popupWindow) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.layout_weather_feedback, null);
			successLayout = (RelativeLayout) contentView.findViewById(R.id.feed_success_layout);
			// Tapping the countdown area closes the popup the same way the close icon does.
			contentView.findViewById(R.id.count_layout).setOnClickListener(this);
			questionLayout = (RelativeLayout) contentView.findViewById(R.id.feed_question_layout);

			TextView title = (TextView) contentView.findViewById(R.id.weather_feed_title);
			title.setText(String.format("你这里是否%s？", confirmInfo.tip));
			TextView sub = (TextView) contentView.findViewById(R.id.weather_feed_sub);
			sub.setText(String.format("附近有墨友反馈%s", confirmInfo.tip));

			timeCountView = (TextView) contentView.findViewById(R.id.tv_feed_time_count);

			TextView yes = (TextView) contentView.findViewById(R.id.weather_feed_yes);
			yes.setBackgroundDrawable(new MJStateDrawable(R.drawable.shape_feedbak_allergy));
			yes.setOnClickListener(this);

			TextView no = (TextView) contentView.findViewById(R.id.weather_feed_no);
			no.setBackgroundDrawable(new MJStateDrawable(R.drawable.shape_feedbak_allergy));
			no.setOnClickListener(this);

			ImageView close = (ImageView) contentView.findViewById(R.id.iv_weather_feed_close);
			close.setOnClickListener(this);
			// The popup is the screen width minus 20 px wide and 142 dp high, and the last
			// argument makes it focusable.
			popupWindow = new PopupWindow(contentView, popupWidth - 20, DeviceTool.dpToPx(142.0F), true);
			popupWindow.setBackgroundDrawable(AppDelegate.getAppContext().getResources().getDrawable(R.color.white_97p));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.pop_anim);
			popupWindow.setTouchable(true);
			popupWindow.setOnDismissListener(this);
		}
		// A previous show may have ended on the success panel, so the question panel is restored
		// here.
		successLayout.setVisibility(View.GONE);
		questionLayout.setVisibility(View.VISIBLE);
		popupWindow.showAtLocation(targetView, Gravity.BOTTOM, 0, 10);
		autoDismissed = false;
		EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_CONFIRM_SHOW);
		// The popup closes on its own after 10 seconds. Integer division truncates the remaining
		// time, so 9500 ms shows as 9.
		countDownTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onFinish() {
				if (null != popupWindow && popupWindow.isShowing()) {
					autoDismissed = true;
					popupWindow.dismiss();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				timeCountView.setText(String.format("%ds后关闭", millisUntilFinished / 1000));
			}
		};
		countDownTimer.start();

	}

	/**
	 * Both answer buttons log the same click event. The close icon and the countdown area dismiss
	 * the popup by hand, which leaves autoDismissed false, so onDismiss records a close event.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.weather_feed_no:
				EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_CONFIRM_CLICK);
				submitFeedback(confirmInfo, 1);
				showSuccessState();
				break;
			case R.id.weather_feed_yes:
				EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_CONFIRM_CLICK);
				submitFeedback(confirmInfo, 0);
				showSuccessState();
				break;
			case R.id.iv_weather_feed_close:
			case R.id.count_layout:
				popupWindow.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on every dismissal, whether it came from a timer, a button or a touch outside the
	 * popup.
	 */
	@Override
	public void onDismiss() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (!autoDismissed) {
			EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_CONFIRM_CLOSE);
		}
	}
}
