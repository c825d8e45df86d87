/*
 * Shows today's and tomorrow's allergy forecast side by side, taken from the first two entries of
 * the bean's week forecast, under a city heading and above a warning text. onCreatedView looks up
 * every label and icon, and onBindViewData fills them. For each entry it turns the publish time
 * into a month/day label, uses AllergyHelper to turn the incident value into a level name and
 * icon, and turns the allergy value into an allergen name. The week forecast must hold at least
 * two entries, or get(1) throws.
 */
package com.dradenix.mjallergy.viewcontrol;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.allergy.bean.AllergyMainBean;
import com.dradenix.mjallergy.AllergyHelper;
import com.dradenix.viewcontrol.MJViewControl;

import java.util.Calendar;
import java.util.Date;

import pad.aqi.cnemc.com.mjallergymodule.R;

/**
 * 
 * 过敏指数预报二天视图
 * 
 */
public class AllergyTwoDayForcastView extends MJViewControl<AllergyMainBean> {

	private ImageView todayAllergyIcon, tomorrowAllergyIcon;
	private TextView whatCity, todayAllergyStatus, tomorrowAllergyStatus, tomorrowDate,
			todayDate, todayAllergen, tomorrowAllergen, allergyWarn;

	public AllergyTwoDayForcastView(Context context) {
		super(context);
	}

	/**
	 * Colors the first two characters with one color and the rest with another; the text needs at
	 * least two characters, or setSpan rejects the range.
	 */
	private SpannableStringBuilder buildColoredText(final String text) {
		SpannableStringBuilder SpanText = new SpannableStringBuilder(text);
		SpanText.setSpan(new ForegroundColorSpan(0xff666666), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpanText.setSpan(new ForegroundColorSpan(0xffc8c8c8), 2, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return SpanText;
	}

	@Override
	protected int getResLayoutId() {
		return R.layout.view_allery_twoday_forcast;
	}

	@Override
	protected void onBindViewData(AllergyMainBean data) {
		AllergyMainBean.WeekForecast today = data.mWeekForecast.get(0);
		AllergyMainBean.WeekForecast tomorrow = data.mWeekForecast.get(1);

		whatCity.setText(String.format("%s%s", data.cityName,
				getContext().getString(R.string.allergy_status)));
		Calendar calendar = Calendar.getInstance();
		// pub_time is taken as seconds. The 1000L keeps the multiplication in long, so a value
		// such as 1,700,000,000 seconds does not overflow on the way to milliseconds.
		calendar.setTime(new Date(today.pub_time * 1000L));
		// Month and day without zero padding, for example 3/5; MONTH counts from zero.
		String todayDateStr = (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.DATE);

		todayDate.setText(buildColoredText(String.format("%s%s",
				getContext().getString(R.string.today), todayDateStr)));

		// The same Calendar is reused for tomorrow; setTime replaces every field that was set from
		// today's time.
		calendar.setTime(new Date(tomorrow.pub_time * 1000L));
		String tomorrowDateStr = (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.DATE);
		tomorrowDate.setText(buildColoredText(String.format("%s%s",
				getContext().getString(R.string.tomorrow), tomorrowDateStr)));
		todayAllergyStatus
				.setText(AllergyHelper.getAllergyLevelName(today.incident));
		todayAllergen.setText(String.format("%s%s",
				getContext().getString(R.string.allergy_main_allergen),
				AllergyHelper.getAllergenType(today.allergy)));

		tomorrowAllergyStatus
				.setText(AllergyHelper.getAllergyLevelName(tomorrow.incident));
		tomorrowAllergen.setText(String.format("%s%s",
				getContext().getString(R.string.allergy_main_allergen),
				AllergyHelper.getAllergenType(tomorrow.allergy)));
		todayAllergyIcon.setImageDrawable(getResources().getDrawable(
				AllergyHelper.getAllergyIconRes(today.incident)));
		tomorrowAllergyIcon.setImageDrawable(getResources().getDrawable(
				AllergyHelper.getAllergyIconRes(tomorrow.incident)));

		// Newlines are removed rather than replaced with spaces, so the lines of the description
		// run together. A null or empty description reaches the label unchanged.
		String description = data.mDescription;
		if (!TextUtils.isEmpty(description) && description.contains("\n")) {
			description = description.replace("\n", "");
		}
		allergyWarn.setText(description);
	}

	@Override
	protected void onCreatedView(View viewRoot) {
		whatCity = (TextView) viewRoot.findViewById(R.id.tv_what_city);
		todayDate = (TextView) viewRoot.findViewById(R.id.tv_today_date);
		tomorrowDate = (TextView) viewRoot.findViewById(R.id.tv_tomorrow_date);
		todayAllergyIcon = (ImageView) viewRoot
				.findViewById(R.id.today_allergy_icon);
		todayAllergyStatus = (TextView) viewRoot
				.findViewById(R.id.tv_today_allergy_status);
		todayAllergen = (TextView) viewRoot.findViewById(R.id.tv_today_allergen);
		tomorrowAllergyIcon = (ImageView) viewRoot
				.findViewById(R.id.tomorrow_allergy_icon);
		tomorrowAllergyStatus = (TextView) viewRoot
				.findViewById(R.id.tv_tomorrow_allergy_status);
		tomorrowAllergen = (TextView) viewRoot.findViewById(R.id.tv_tomorrow_allergen);
		allergyWarn = (TextView) viewRoot.findViewById(R.id.tv_allergy_warn);
	}

}
