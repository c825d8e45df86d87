/*
 * Builds a date-and-time picker dialog from five wheels (year, month, day, hour, minute) and turns
 * the chosen values into epoch milliseconds. setupContent finds the wheels and fills in a default
 * current date and pick type. setupWheels then sizes each wheel from the builder's start year, end
 * year and optional min and max dates. Listeners on the year and month wheels rebuild the month
 * and day adapters on each change, so the day range follows month length and leap years; with
 * validation on, a listener on the day wheel also links the three date wheels.
 * getSelectedTimeMillis reads the wheel positions back, formats them as text and parses that into
 * a time.
 */
package com.dradenix.dialog.control;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.type.ETypeDialog;
import com.dradenix.pickerview.ETypePick;
import com.dradenix.pickerview.adapter.NumericWheelAdapter;
import com.dradenix.pickerview.lib.WheelView;
import com.dradenix.pickerview.listener.OnItemSelectedListener;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.widget.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <p> Description :时间选择器 实现类
 */
public class MJDialogPickTimeControl extends AbsDialogControl<MJDialogPickTimeControl.Builder> {
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    /**
     * Adapters are held in fields, not locals, because the year and month listeners swap in new
     * instances, and the listeners and getSelectedTimeMillis must see the current ones.
     */
    private NumericWheelAdapter yearAdapter;
    private NumericWheelAdapter monthAdapter;
    private NumericWheelAdapter dayAdapter;

    public MJDialogPickTimeControl(Builder builder) {
        super(builder);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mj_dialog_pick_time;
    }

    @Override
    protected void setupContent(MJDialog mjDialog, View v) {
        LinearLayout timePickerView = (LinearLayout) v.findViewById(R.id.time_picker);
        yearWheel = (WheelView) v.findViewById(R.id.year);
        monthWheel = (WheelView) v.findViewById(R.id.month);
        dayWheel = (WheelView) v.findViewById(R.id.day);
        hourWheel = (WheelView) v.findViewById(R.id.hour);
        minuteWheel = (WheelView) v.findViewById(R.id.min);
        // A missing current date falls back to now and a missing pick type to ALL, which keeps
        // every wheel visible; setupWheels relies on both being non-null.
        if (builder.currentDate == null) {
            builder.currentDate = new Date(System.currentTimeMillis());
        }
        if (builder.pickType == null) {
            builder.pickType = ETypePick.ALL;
        }
        //设置是否循环
        yearWheel.setCyclic(builder.cyclic);
        monthWheel.setCyclic(builder.cyclic);
        dayWheel.setCyclic(builder.cyclic);
        hourWheel.setCyclic(builder.cyclic);
        minuteWheel.setCyclic(builder.cyclic);
        // Must run after the wheels are found above, since setupWheels sets adapters and listeners
        // on them.
        setupWheels(mjDialog, builder.currentDate, builder.minDate, builder.pickType);

    }

    /**
     * 设置可以选中的时间范围
     */
    private void setupWheels(final MJDialog dialog, Date currentDate, final Date minDate, final ETypePick type) {
        // One Calendar in the default locale is shared: it first yields the initial fields, then
        // the max date's, and the listeners keep reusing it, so each use sets its time before
        // reading.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(currentDate);
        final int initYear = calendar.get(Calendar.YEAR);
        final int initMonth = calendar.get(Calendar.MONTH);
        final int initDay = calendar.get(Calendar.DAY_OF_MONTH);
        int initHour = calendar.get(Calendar.HOUR_OF_DAY);
        int initMin = calendar.get(Calendar.MINUTE);
        // Single-element arrays let the anonymous listeners below overwrite these bounds; -1 means
        // no bound applies.
        final int[] maxYear = {-1};
        final int[] maxMonth = {-1};
        final int[] maxDay = {-1};
        if (builder.maxDate != null) {
            calendar.setTime(builder.maxDate);
            maxYear[0] = calendar.get(Calendar.YEAR);
            maxMonth[0] = calendar.get(Calendar.MONTH);
            maxDay[0] = calendar.get(Calendar.DAY_OF_MONTH);
            // The max day only limits the day wheel when the initial year and month equal the max
            // date's, and the max month only limits the month wheel when the initial year is not
            // earlier. Example: current 2023-06-10 with max 2024-03-15 drops both, giving months 1
            // to 12 and 30 days for June; current 2024-03-02 keeps both, giving months 1 to 3 and
            // days 1 to 15.
            if (initYear != maxYear[0] || initMonth != maxMonth[0]) {
                maxDay[0] = -1;
            }
            if (initYear < maxYear[0]) {
                maxMonth[0] = -1;
            }
        }
        // Month numbers, 1-based and as text, that have 31 and 30 days; a month in neither list is
        // February, handled by the leap-year rule.
        final List<String> dayArrOne = Arrays.asList(new String[]{"1", "3", "5", "7", "8", "10", "12"});
        final List<String> dayArrTwo = Arrays.asList(new String[]{"4", "6", "9", "11"});
        Context context = getView().getContext();
        // Years run from startYear to the max date's year when one is set, otherwise to endYear.
        yearAdapter = new NumericWheelAdapter(builder.startYear, maxYear[0] <= -1 ? builder.endYear : maxYear[0], context.getString(R.string.pickerview_year), builder.validate);
        yearWheel.setAdapter(yearAdapter);
        // Wheel indices are offsets from the first value, so the current year must lie in the
        // range for this index to point at it; likewise month uses its 0-based value and day uses
        // day minus one.
        yearWheel.setCurrentItem(initYear - builder.startYear);
        final String monthLabel = context.getString(R.string.pickerview_month);
        // Calendar months are 0-based, hence maxMonth + 1 as the last month shown.
        monthAdapter = new NumericWheelAdapter(1, maxMonth[0] > -1 ? maxMonth[0] + 1 : 12, context.getString(R.string.pickerview_month), builder.validate);
        monthWheel.setAdapter(monthAdapter);
        monthWheel.setCurrentItem(initMonth);
        final String dayLabel = context.getString(R.string.pickerview_day);
        if (maxDay[0] > -1) {
            dayAdapter = new NumericWheelAdapter(1, maxDay[0], dayLabel, builder.validate);
            dayWheel.setAdapter(dayAdapter);
        } else {
            // Without a max day, the count comes from the initial month: 31, 30, or for February
            // 29 or 28 by the Gregorian rule (divisible by 4 and not by 100, or by 400; 2000 gets
            // 29, 1900 gets 28).
            if (dayArrOne.contains(String.valueOf(initMonth + 1))) {
                dayAdapter = new NumericWheelAdapter(1, 31, dayLabel, builder.validate);
                dayWheel.setAdapter(dayAdapter);
            } else if (dayArrTwo.contains(String.valueOf(initMonth + 1))) {
                dayAdapter = new NumericWheelAdapter(1, 30, dayLabel, builder.validate);
                dayWheel.setAdapter(dayAdapter);
            } else {
                // 闰年
                if ((initYear % 4 == 0 && initYear % 100 != 0) || initYear % 400 == 0) {
                    dayAdapter = new NumericWheelAdapter(1, 29, dayLabel, builder.validate);
                    dayWheel.setAdapter(dayAdapter);
                } else {
                    dayAdapter = new NumericWheelAdapter(1, 28, dayLabel, builder.validate);
                    dayWheel.setAdapter(dayAdapter);
                }
            }
        }
        dayWheel.setCurrentItem(initDay - 1);
        // Hours and minutes get an empty label and use the adapter constructor without the
        // validate flag.
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, ""));
        hourWheel.setCurrentItem(initHour);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, ""));
        minuteWheel.setCurrentItem(initMin);
        // Runs when the year wheel changes: rebuilds the month adapter from the min and max dates,
        // then rebuilds the day adapter for the resulting year and month and pulls the day back
        // into range.
        final OnItemSelectedListener wlChoosedListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // With validation on, choosing the last year pushes the month and day wheels to
                // their last items and skips all rebuilding below.
                if (yearAdapter.isValidate() && yearWheel.getCurrentItem() == yearAdapter.getItemsCount() - 1) {
                    if (monthAdapter.isValidate() && monthWheel.getCurrentItem() != monthAdapter.getItemsCount() - 1) {
                        monthWheel.setCurrentItem(monthAdapter.getItemsCount() - 1);
                    }
                    if (dayAdapter.isValidate() && dayWheel.getCurrentItem() != dayAdapter.getItemsCount() - 1) {
                        dayWheel.setCurrentItem(dayAdapter.getItemsCount() - 1);
                    }
                    return;
                }
                // index is the new year wheel position, so adding startYear gives the calendar
                // year.
                int year = index + builder.startYear;

                // When the selected year equals the min date's year, the month wheel offers 1
                // through the min date's month; any other year gets all twelve.
                if (builder.minDate != null) {
                    calendar.setTime(minDate);
                    int minYear = calendar.get(Calendar.YEAR);
                    int minMonth = calendar.get(Calendar.MONTH);
                    if (year == minYear) {
                        monthAdapter = new NumericWheelAdapter(1, minMonth + 1, monthLabel, builder.validate);
                        monthWheel.setAdapter(monthAdapter);
                    } else {
                        monthAdapter = new NumericWheelAdapter(1, 12, monthLabel, builder.validate);
                        monthWheel.setAdapter(monthAdapter);
                    }
                }

                // Read after any month adapter swap above; converts the 0-based wheel position to
                // a 1-based month.
                int month = monthWheel.getCurrentItem() + 1;
                // The max fields are re-read because setup may have set maxMonth or maxDay to -1;
                // in the max year the months stop at the max month, and a later month snaps back
                // to it.
                if (builder.maxDate != null) {
                    calendar.setTime(builder.maxDate);
                    maxYear[0] = calendar.get(Calendar.YEAR);
                    maxMonth[0] = calendar.get(Calendar.MONTH);
                    maxDay[0] = calendar.get(Calendar.DAY_OF_MONTH);

                    monthAdapter = new NumericWheelAdapter(1, year == maxYear[0] ? maxMonth[0] + 1 : 12, monthLabel, builder.validate);
                    monthWheel.setAdapter(monthAdapter);
                    if (year == maxYear[0] &&  month - 1 >= maxMonth[0]) {
                        monthWheel.setCurrentItem(maxMonth[0]);
                        month = monthWheel.getCurrentItem() + 1;
                    }
                }

                int day_num;
                // In the max date's year and month the days stop at the max day; otherwise the
                // count follows month length and the leap-year rule. maxYear stays -1 without a
                // max date, so this branch only matches when one is set.
                if (year == maxYear[0] && month - 1 == maxMonth[0]) {
                    dayAdapter = new NumericWheelAdapter(1, maxDay[0], dayLabel, builder.validate);
                    dayWheel.setAdapter(dayAdapter);
                    day_num = maxDay[0];
                } else if (dayArrOne.contains(String.valueOf(month))) {
                    dayAdapter = new NumericWheelAdapter(1, 31, dayLabel, builder.validate);
                    dayWheel.setAdapter(dayAdapter);
                    day_num = 31;
                } else if (dayArrTwo.contains(String.valueOf(month))) {
                    dayAdapter = new NumericWheelAdapter(1, 30, dayLabel, builder.validate);
                    dayWheel.setAdapter(dayAdapter);
                    day_num = 30;
                } else {
                    // 闰年
                    if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                        dayAdapter = new NumericWheelAdapter(1, 29, dayLabel, builder.validate);
                        dayWheel.setAdapter(dayAdapter);
                        day_num = 29;
                    } else {
                        dayAdapter = new NumericWheelAdapter(1, 28, dayLabel, builder.validate);
                        dayWheel.setAdapter(dayAdapter);
                        day_num = 28;
                    }
                }
                // If the old day index exceeds the new count, e.g. day 31 after moving to a 30-day
                // month, the day snaps to the last valid day.
                int dayIndex = dayWheel.getCurrentItem();
                if (dayIndex > day_num - 1) {
                    dayWheel.setCurrentItem(day_num - 1);
                }

            }
        };
        // Runs when the month wheel changes: the year comes from the year wheel, and only the day
        // adapter is rebuilt.
        OnItemSelectedListener listenerMonth = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // With validation on, choosing the last month forces the year and day wheels to
                // their last items and returns early.
                if (monthAdapter.isValidate() && monthWheel.getCurrentItem() == monthAdapter.getItemsCount() - 1) {

                    if (yearAdapter.isValidate() && yearWheel.getCurrentItem() != yearAdapter.getItemsCount() - 1) {
                        yearWheel.setCurrentItem(yearAdapter.getItemsCount() - 1);
                    }
                    if (dayAdapter.isValidate() && dayWheel.getCurrentItem() != dayAdapter.getItemsCount() - 1) {
                        dayWheel.setCurrentItem(dayAdapter.getItemsCount() - 1);
                    }
                    return;
                }
                // month is 1-based for the list lookups, while the 0-based index is compared with
                // the 0-based maxMonth.
                final int month = index + 1;
                int year = yearWheel.getCurrentItem() + builder.startYear;
                int day_num;

                // Refreshes all three max fields so the comparison below uses the max date's full
                // year, month and day.
                if (builder.maxDate != null) {
                    calendar.setTime(builder.maxDate);
                    maxYear[0] = calendar.get(Calendar.YEAR);
                    maxMonth[0] = calendar.get(Calendar.MONTH);
                    maxDay[0] = calendar.get(Calendar.DAY_OF_MONTH);


                }
                if (year == maxYear[0] && index == maxMonth[0]) {
                    dayAdapter = new NumericWheelAdapter(1, maxDay[0], dayLabel, builder.validate);
                    dayWheel.setAdapter(dayAdapter);
                    day_num = maxDay[0];

                } else if (dayArrOne.contains(String.valueOf(month))) {
                    dayAdapter = new NumericWheelAdapter(1, 31, dayLabel, builder.validate);
                    dayWheel.setAdapter(dayAdapter);
                    day_num = 31;
                } else if (dayArrTwo.contains(String.valueOf(month))) {
                    dayAdapter = new NumericWheelAdapter(1, 30, dayLabel, builder.validate);
                    dayWheel.setAdapter(dayAdapter);
                    day_num = 30;
                } else {
                    // Same leap-year test as above, computed from the year wheel's current
                    // position.
                    if ((yearWheel.getCurrentItem() + builder.startYear) % 4 == 0 && (yearWheel.getCurrentItem() + builder.startYear) % 100 != 0 || (yearWheel.getCurrentItem() + builder.startYear) % 400 == 0) {
                        dayAdapter = new NumericWheelAdapter(1, 29, dayLabel, builder.validate);
                        dayWheel.setAdapter(dayAdapter);
                        day_num = 29;
                    } else {
                        dayAdapter = new NumericWheelAdapter(1, 28, dayLabel, builder.validate);
                        dayWheel.setAdapter(dayAdapter);
                        day_num = 28;
                    }
                }
                if (builder.minDate != null) {
                    calendar.setTime(minDate);
                }
                // Pulls the day back into range as in the year listener, e.g. index 30 (day 31)
                // becomes 28 (day 29) in a leap-year February.
                int dayIndex = dayWheel.getCurrentItem();
                if (dayIndex > day_num - 1) {
                    dayWheel.setCurrentItem(day_num - 1);
                }


            }
        };
        // With validation on, choosing the last day forces the year and month wheels to their last
        // items; any other day selection changes nothing.
        OnItemSelectedListener listenerDay = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                if (dayAdapter.isValidate() && dayWheel.getCurrentItem() == dayAdapter.getItemsCount() - 1) {
                    if (yearAdapter.isValidate() && yearWheel.getCurrentItem() != yearAdapter.getItemsCount() - 1) {
                        yearWheel.setCurrentItem(yearAdapter.getItemsCount() - 1);
                    }
                    if (monthAdapter.isValidate() && monthWheel.getCurrentItem() != monthAdapter.getItemsCount() - 1) {
                        monthWheel.setCurrentItem(monthAdapter.getItemsCount() - 1);
                    }
                }
            }
        };
        // Only the date wheels get listeners; the hour and minute ranges never depend on other
        // wheels.
        yearWheel.setOnItemSelectedListener(wlChoosedListener);
        monthWheel.setOnItemSelectedListener(listenerMonth);
        dayWheel.setOnItemSelectedListener(listenerDay);
        // Hides the wheels a pick type does not use; ALL and any unlisted type reach the default
        // and keep all five. Hidden wheels still hold a position, which formatSelectedTime still
        // reads.
        switch (type) {
            case YEAR_MONTH_DAY:
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            case HOURS_MINS:
                yearWheel.setVisibility(View.GONE);
                monthWheel.setVisibility(View.GONE);
                dayWheel.setVisibility(View.GONE);
                // Right-aligns the hour wheel and left-aligns the minute wheel when only these two
                // are shown.
                hourWheel.setGravity(Gravity.RIGHT);
                minuteWheel.setGravity(Gravity.LEFT);
                break;
            case MONTH_DAY_HOUR_MIN:
                yearWheel.setVisibility(View.GONE);
                break;
            case YEAR_MONTH:
                dayWheel.setVisibility(View.GONE);
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Builds unpadded text from wheel positions: year index plus startYear, month and day index
     * plus one, hour and minute as they are. Example: 2024, March, the 5th, 9 and 7 give "2024-3-5
     * 9:7".
     */
    private String formatSelectedTime() {
        StringBuffer sb = new StringBuffer();
        sb.append(yearWheel.getCurrentItem() + builder.startYear).append("-").append((monthWheel.getCurrentItem() + 1)).append("-").
                append((dayWheel.getCurrentItem() + 1)).append(" ").append(hourWheel.getCurrentItem()).append(":")
                .append(minuteWheel.getCurrentItem());
        return sb.toString();
    }

    /**
     * 返回选中的时间，时间选择器不合法时返回 -1
     */
    public long getSelectedTimeMillis() {
        // With validation on, a year, month or day item text containing "-" makes the result -1; a
        // null adapter contributes empty text and passes.
        if (builder.validate) {
            String year = yearAdapter == null ? "" : yearAdapter.getItemText(yearWheel.getCurrentItem());

            String month = monthAdapter == null ? "" : monthAdapter.getItemText(monthWheel.getCurrentItem());

            String day = dayAdapter == null ? "" : dayAdapter.getItemText(dayWheel.getCurrentItem());
            if (year.contains("-") || month.contains("-") || day.contains("-")) {
                return -1;
            }
        }
        // The pattern accepts the unpadded text from formatSelectedTime and parses in the default
        // locale and time zone; a parse failure is logged and also yields -1.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            return inputFormat.parse(formatSelectedTime()).getTime();
        } catch (ParseException e) {
            MJLogger.e("MJDialogPickTimeControl",e);
        }
        return -1;
    }


    /**
     * <p> Description :构建器
     */
    public static class Builder extends MJDialogDefaultControl.Builder {
        /**
         * Dates and pick type may stay null: setupContent fills in now and ALL, and a null min or
         * max date means no bound.
         */
        protected Date currentDate;
        protected Date minDate;
        protected Date maxDate;
        protected ETypePick pickType;
        /**
         * When true, picking the last item on any date wheel drags the other date wheels to their
         * last items, and getSelectedTimeMillis checks item text.
         */
        protected boolean validate;
        protected boolean cyclic = false;
        /**
         * Default year range is 1990 to 2100; endYear is ignored when a max date is set.
         */
        protected int startYear = 1990;
        protected int endYear = 2100;

        public Builder(@NonNull Context context) {
            super(context, ETypeDialog.PICK_TIME);
        }

        public Builder setPickType(ETypePick pickType) {
            this.pickType = pickType;
            return this;
        }

        public Builder setValidate(boolean validate) {
            this.validate = validate;
            return this;
        }

        /**
         * 设置开始的年份
         */
        public Builder setStartYear(int startYear) {
            this.startYear = startYear;
            return this;
        }

        /**
         * 设置结束的年份
         */
        public Builder setEndYear(int endYear) {
            this.endYear = endYear;
            return this;
        }

        public Builder setCurrentDate(Date currentDate) {
            this.currentDate = currentDate;
            return this;
        }

        public Builder apply() {
            return this;
        }


    }
}
