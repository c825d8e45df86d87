/*
 * Shows an allergy forecast as a four-slice pie chart with one percentage label per slice, today's
 * month and day, and a feedback button. onCreatedView looks up the chart, the labels and the
 * button, and registers this object as the button's click listener. onBindViewData turns the
 * bean's incident shares into slice fractions and whole-number labels, then hands the slices to
 * the chart. The view fields stay null until onCreatedView has run, so binding relies on it having
 * run first.
 */
package com.dradenix.mjallergy.viewcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dradenix.http.allergy.bean.AllergyMainBean;
import com.dradenix.mjallergy.AllergyFeedbackActivity;
import com.dradenix.mjallergy.view.ChartData;
import com.dradenix.mjallergy.view.JerryChartView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.viewcontrol.MJViewControl;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pad.aqi.cnemc.com.mjallergymodule.R;

public class AllergyPieForcastView extends MJViewControl<AllergyMainBean> implements
		View.OnClickListener {
	private JerryChartView pieView;
	private TextView pieDate, wuPercent, nanshouLightPercent, nanshouPercent,
	        nanshouHardPercent;
	/**
	 * Slice fractions, indexed like colors and the four labels; index 3 is always set to the
	 * remainder after the loop.
	 */
	private float[] percents = new float[4];
	/**
	 * Label percentages, truncated from the raw share rather than taken from the rounded slice.
	 */
	private int[] percentValues = new int[4];
	private int colors[] = new int[] { Color.parseColor("#34BA21"),
	        Color.parseColor("#FFB727"), Color.parseColor("#FE8729"),
	        Color.parseColor("#F15C50") };

	public AllergyPieForcastView(Context context) {
		super(context);
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onBindViewData(final AllergyMainBean data) {
		List<AllergyMainBean.IncidentPercent> mIncidentPercent = data.mIncidentPercent;
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		// A list longer than four entries runs past the four-slot arrays.
		for (int i = 0; i < mIncidentPercent.size(); i++) {
			AllergyMainBean.IncidentPercent tmp = mIncidentPercent.get(i);
			// Each share is rounded to at most two fraction digits and parsed back, so the slice
			// sizes match what the text can show; for example 0.4567 becomes 0.46. The text is
			// formatted with '.' as the decimal mark so that it parses back.
			percents[i] = Float.valueOf(nf.format(tmp.percent));
			// Truncates, so a share of 0.4567 gives a label of 45 while its slice is 0.46.
			percentValues[i] = (int) (tmp.percent * 100);
		}
		// The last slice is what the first three leave, so the slices sum to one; shares 0.3, 0.25
		// and 0.2 leave 0.25.
		percents[3] = 1 - percents[0] - percents[1] - percents[2];
		// The last label absorbs the truncation of the others: shares 0.299, 0.25 and 0.2 give
		// labels 29, 25, 20 and 26.
		percentValues[3] = 100 - percentValues[0] - percentValues[1]
		        - percentValues[2];
		List<ChartData> datas = new ArrayList<ChartData>();
		datas.add(new ChartData(colors[0], percents[0], 0, false));
		datas.add(new ChartData(colors[1], percents[1], 0, false));
		datas.add(new ChartData(colors[2], percents[2], 0, false));
		datas.add(new ChartData(colors[3], percents[3], 0, false));
		wuPercent.setText(String.format("%d%%", percentValues[0]));
		nanshouLightPercent.setText(String.format("%d%%", percentValues[1]));
		nanshouPercent.setText(String.format("%d%%", percentValues[2]));
		nanshouHardPercent.setText(String.format("%d%%", percentValues[3]));
		pieView.setData(datas);
		// Uses the device's current date, not one from the bean; MONTH counts from zero, hence the
		// added one.
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		pieDate.setText(String.format("%d月%d日", month, day));
	}

	@Override
	protected int getResLayoutId() {
		return R.layout.view_allergy_percent_pie;
	}

	@Override
	public void onClick(View v) {
		// A click from any other view does nothing.
		if (v.getId() == R.id.feedback_allergy) {
			// 过敏性的 反馈
			EventManager.getInstance().logEvent(EVENT_TAG.ALLERGY_FEEDBACK_CLICK);
			Intent feedbackIntent = new Intent(getContext(),AllergyFeedbackActivity.class);
			getContext().startActivity(feedbackIntent);
		}

	}

	@Override
	protected void onCreatedView(View viewRoot) {
		pieView = (JerryChartView) viewRoot.findViewById(R.id.pie_view);
		pieDate = (TextView) viewRoot.findViewById(R.id.pie_date);
		wuPercent = (TextView) viewRoot.findViewById(R.id.wu_percent);
		nanshouLightPercent = (TextView) viewRoot
		        .findViewById(R.id.nanshou_light_percent);
		nanshouPercent = (TextView) viewRoot.findViewById(R.id.nanshou_percent);
		nanshouHardPercent = (TextView) viewRoot
		        .findViewById(R.id.nanshou_hard_percent);
		TextView feedbackButton = (TextView) viewRoot
		        .findViewById(R.id.feedback_allergy);
		feedbackButton.setOnClickListener(this);
	}

}
