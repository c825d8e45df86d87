/*
 * Splits the current clock time, or a given Calendar's time, into four hour and minute digits for
 * image-based widget display, following the system 12/24-hour setting and keeping an AM/PM flag;
 * each instance also keeps a calendar one day earlier so getPreTime can build the previous day's
 * TimeInfo.
 */
package com.dradenix.appwidget.image;

import android.text.format.DateFormat;

import com.dradenix.tool.AppDelegate;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 用于widget时间条目的显示切割，主要为了配合图片
 */
public class TimeInfo implements Serializable {

	public int hourTens;
	public int hourUnits;
	public int minuteTens;
	public int minuteUnits;
	/**
	 * 是否是24小时制
	 */
	public boolean is24HourFormat;

	/**
	 * 是否是上午还是下午
	 */
	public boolean isPM;
	/**
	 * 提前一天时间
	 */
	private Calendar mPreTime;

	public TimeInfo() {
		is24HourFormat = DateFormat.is24HourFormat(AppDelegate.getAppContext());
		Calendar calendar = Calendar.getInstance();
		int hour;
		if (is24HourFormat) {
			hour = calendar.get(Calendar.HOUR_OF_DAY);
		} else {
			hour = calendar.get(Calendar.HOUR);
			// Calendar.HOUR is 0 at noon and midnight, so 12 is shown instead; 12:30 PM gives
			// digits 1, 2, 3, 0 with isPM true.
			if (0 == hour) {
				hour = 12;
			}
			isPM = (1 == calendar.get(Calendar.AM_PM));
		}

		int minute = calendar.get(Calendar.MINUTE);

		hourTens = hour / 10;
		hourUnits = hour % 10;
		minuteTens = minute / 10;
		minuteUnits = minute % 10;
		// Subtracts 86,400,000 ms, so mPreTime is this same calendar moved back exactly one day.
		calendar.setTimeInMillis(calendar.getTimeInMillis() - 24 * 3600 * 1000);
		mPreTime = calendar;
	}

	public String getAMPMStr() {
		if (!is24HourFormat) {
			if (isPM) {
				return "PM";
			} else {
				return "AM";
			}
		} else {
			return "";
		}
	}

	public TimeInfo getPreTime() {
		return new TimeInfo((Calendar) mPreTime.clone(), is24HourFormat);
	}

	/**
	 * Maps id 0 to 3 onto hour tens, hour units, minute tens and minute units; any other id
	 * returns -1.
	 */
	public int getTimeNum(int id) {
		int i = -1;
		switch (id) {
		case 0:
			i = hourTens;
			break;
		case 1:
			i = hourUnits;
			break;
		case 2:
			i = minuteTens;
			break;
		case 3:
			i = minuteUnits;
			break;
		}
		return i;
	}

	public TimeInfo(Calendar calendar, boolean is24HourFormat) {
		this.is24HourFormat = is24HourFormat;
		int hour;
		if (!is24HourFormat) {
			hour = calendar.get(Calendar.HOUR);
			if (0 == hour) {
				hour = 12;
			}
			isPM = (1 == calendar.get(Calendar.AM_PM));
		} else {
			hour = calendar.get(Calendar.HOUR_OF_DAY);
		}

		int minute = calendar.get(Calendar.MINUTE);

		hourTens = hour / 10;
		hourUnits = hour % 10;
		minuteTens = minute / 10;
		minuteUnits = minute % 10;
		// The caller's calendar object is itself moved back one day and kept here, so the passed
		// Calendar changes.
		calendar.setTimeInMillis(calendar.getTimeInMillis() - 24 * 3600 * 1000);
		mPreTime = calendar;
	}
}
