/*
 * Turns a skin's text template into display text once, when the object is built. Each "$" token is
 * replaced by date and time values, lunar-calendar or solar-term text, current-condition or
 * air-quality fields of a Weather, or a forecast-day field. Tokens that are not recognised only
 * lose their "$". A forecast field is chosen by the digit in a "$w_fd<n>_" token, shifted by
 * dayOffset. fillPlaceholders loops over the mutable patternText field and passes each "$w_fd"
 * token to fillForecastPlaceholders, which writes its replacement straight back into that same
 * field. After the loop, Celsius signs are swapped for the current unit's symbol, and callers read
 * the result through getPatternText.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.base.LunarCalendar;
import com.dradenix.base.SolarTerms;
import com.dradenix.base.WeatherTemperature;
import com.dradenix.base.WeatherWind;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AWTextDrawable {
  /**
   * Starts as the skin template and is rewritten in place by both fill methods; once the
   * constructor returns it holds the finished text.
   */
  private String patternText;
  /**
   * Added to the 1-based day number of each "$w_fd<n>_" token before it becomes a list index, so 0
   * keeps day 1 at the first forecast entry.
   */
  private final int dayOffset;

  /**
   * All substitution happens here, so the text reflects the clock and the weather at construction
   * time; getPatternText does not refresh it.
   */
  AWTextDrawable(Context context, Weather weather, SkinInfo.DrawText text, int dayOffset) {
    this.patternText = text.mPatternText;
    this.dayOffset = dayOffset;
    fillPlaceholders(context, weather);
  }

  /**
   * Handles one forecast token per call. Only the first "$w_fd<digit>_" match is examined, and
   * only the first suffix found, in the order tested below, is replaced, wherever it occurs. The
   * checks read the patternText argument, which equals the field at call time, while the
   * replacement is written to the field. Every path returns null, so fillPlaceholders detects
   * success by comparing the field before and after the call.
   */
  private String fillForecastPlaceholders(Context context, String patternText, Weather weather) {
    // The lookbehind and lookahead keep "$w_fd" and "_" out of the match, so group() is exactly
    // one digit; "$w_fd12_week" matches nothing because the digit must be followed directly by
    // "_".
    Pattern pattern = Pattern.compile("(?<=\\$w_fd)(\\d)(?=_)");
    Matcher matcher = pattern.matcher(patternText);
    if (matcher.find()) {
      String group = matcher.group();
      if (!TextUtils.isDigitsOnly(group)) {
        return null;
      }
      // The day number is 1-based and shifted by dayOffset: "$w_fd2_..." with dayOffset 1 gives 2
      // + 1 - 1 = 2, the third forecast entry, and with dayOffset 0 it gives 1, the second.
      int index = Integer.parseInt(group);
      index += dayOffset;
      index--;
      // An out-of-range day replaces nothing, so the "$w_fd" text stays and fillPlaceholders drops
      // the "$" of that token.
      if (index >= 0 && index < weather.mDetail.mForecastDayList.mForecastDay.size()) {
        ForecastDayList.ForecastDay forecast = weather.mDetail.mForecastDayList.mForecastDay.get(index);
        // Because contains() is tested in this order, a template holding both "_day_desp" and
        // "_week" for the same digit gets the description on this pass and the weekday on a later
        // loop pass.
        if (patternText.contains("$w_fd" + group + "_day_desp")) {
          this.patternText = this.patternText.replaceAll("\\$w_fd" + group + "_day_desp", forecast.mConditionDay);
        } else if (patternText.contains("$w_fd" + group + "_night_desp")) {
          this.patternText = this.patternText.replaceAll("\\$w_fd" + group + "_night_desp", forecast.mConditionNight);
        } else if (patternText.contains("$w_fd" + group + "_date_type1")) {
          // Uses the same month-and-day form as "$date_short_type1", but applied to the forecast's
          // predicted date rather than today.
          String date = DateFormatTool.formatDate(new Date(forecast.mPredictDate), "M" + context.getString(R.string.month) + "d" + context.getString(R.string.date));
          this.patternText = this.patternText.replaceAll("\\$w_fd" + group + "_date_type1", date);
        } else if (patternText.contains("$w_fd" + group + "_date_type2")) {
          String date = DateFormatTool.formatDate(new Date(forecast.mPredictDate), "M/d");
          this.patternText = this.patternText.replaceAll("\\$w_fd" + group + "_date_type2", date);
        } else if (patternText.contains("$w_fd" + group + "_week")) {
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(forecast.mPredictDate);
          // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
          // day_week starting at Sunday; a Wednesday forecast gives 4 - 1 = 3.
          String week =
              context.getResources().getStringArray(R.array.day_week)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
          this.patternText = this.patternText.replaceAll("\\$w_fd" + group + "_week", week);
        } else if (patternText.contains("$w_fd" + group + "_day_temp")) {
          // The high and low go through WeatherTemperature first; the empty-string prefix only
          // turns its result into text.
          String temp = "" + new WeatherTemperature(forecast.mTemperatureHigh).getTemperature();
          this.patternText = this.patternText.replaceAll("\\$w_fd" + group + "_day_temp", temp);
        } else if (patternText.contains("$w_fd" + group + "_night_temp")) {
          String temp = "" + new WeatherTemperature(forecast.mTemperatureLow).getTemperature();
          this.patternText = this.patternText.replaceAll("\\$w_fd" + group + "_night_temp", temp);
        }
      }
    }
    return null;
  }

  /**
   * Each loop pass handles only the first token in this chain that the text still contains, and
   * replaces every occurrence of it. The loop repeats while any "$" remains. A new token whose
   * name contains an existing token's name must be tested before that token, or contains() will
   * catch the shorter name first.
   */
  private void fillPlaceholders(Context context, Weather weather) {
    // TextUtils.isEmpty covers both null and "", and in either case the unit-symbol step at the
    // end is skipped as well.
    if (TextUtils.isEmpty(patternText)) return;
    // Each pass either replaces a known token or drops a "$", through the "$w_fd" fallback or the
    // final else branch, which is how the text moves toward having no "$" left.
    while (patternText.contains("$")) {
      if (patternText.contains("$w_fd")) {
        String before = patternText;
        fillForecastPlaceholders(context, patternText, weather);
        // Unchanged text means no "$w_fd<digit>_" matched, the day was out of range or the suffix
        // is unknown. Removing the "$" of the first "$w_fd" in the text lets the next pass move on
        // rather than retry the same token.
        if (patternText.equals(before)) {
          patternText = patternText.replaceFirst("\\$w_fd", "w_fd");
        }
      } else if (patternText.contains("$city_name")) {
        patternText = patternText.replaceAll("\\$city_name", weather.mDetail.mCityName);
      } else if (patternText.contains("$week")) { // 周X
        // The weekday from DateFormatTool is used directly as the array index here and for the
        // four "$cur_week_type" arrays below, so all of those arrays must share one ordering.
        int week = DateFormatTool.getCurrentWeekday();
        String week_result = context.getResources().getStringArray(R.array.day_week)[week];
        patternText = patternText.replaceAll("\\$week", week_result);
      } else if (patternText.contains("$cur_week_type2")) {
        int week = DateFormatTool.getCurrentWeekday();
        String week_result = context.getResources().getStringArray(R.array.day_week_format1)[week];
        patternText = patternText.replaceAll("\\$cur_week_type2", week_result);
      } else if (patternText.contains("$cur_week_type3")) {
        int week = DateFormatTool.getCurrentWeekday();
        String week_result = context.getResources().getStringArray(R.array.day_week_format2)[week];
        patternText = patternText.replaceAll("\\$cur_week_type3", week_result);
      } else if (patternText.contains("$cur_week_type4")) {
        int week = DateFormatTool.getCurrentWeekday();
        String week_result = context.getResources().getStringArray(R.array.day_week_format3)[week];
        patternText = patternText.replaceAll("\\$cur_week_type4", week_result);
      } else if (patternText.contains("$cur_week_type5")) {
        int week = DateFormatTool.getCurrentWeekday();
        String week_result = context.getResources().getStringArray(R.array.day_week_format4)[week];
        patternText = patternText.replaceAll("\\$cur_week_type5", week_result);
      } else if (patternText.contains("$date_short_type1")) { // 7月7日
        String dateFormat = "M" + context.getString(R.string.month) + "d" + context.getString(R.string.date);
        String result = DateFormatTool.formatDate(new Date(), dateFormat);
        patternText = patternText.replaceAll("\\$date_short_type1", result);
      } else if (patternText.contains("$date_short_type2")) {
        String dateFormat = "MM-dd";
        String result = DateFormatTool.formatDate(new Date(), dateFormat);
        patternText = patternText.replaceAll("\\$date_short_type2", result);
      } else if (patternText.contains("$date_short_type3")) {
        String dateFormat = "MM/dd";
        String result = DateFormatTool.formatDate(new Date(), dateFormat);
        patternText = patternText.replaceAll("\\$date_short_type3", result);
      } else if (patternText.contains("$date_nl")) {
        LunarCalendar lunarCalendar = new LunarCalendar();
        String nl = lunarCalendar.getLunarDateText();
        patternText = patternText.replaceAll("\\$date_nl", nl);
      } else if (patternText.contains("$date_nongli_type2")) {
        LunarCalendar lunarCalendar = new LunarCalendar();
        String nl = lunarCalendar.getLunarDateType();
        patternText = patternText.replaceAll("\\$date_nongli_type2", nl);
      } else if (patternText.contains("$date_year")) {
        Calendar calendar = Calendar.getInstance();
        int date_year = calendar.get(Calendar.YEAR);
        patternText = patternText.replaceAll("\\$date_year", date_year + "");
      } else if (patternText.contains("$date_month")) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the + 1: June gives 5 and prints "6".
        int date_month = calendar.get(Calendar.MONTH);
        patternText = patternText.replaceAll("\\$date_month", (date_month + 1) + "");
      } else if (patternText.contains("$date_day")) {
        Calendar calendar = Calendar.getInstance();
        int date_day = calendar.get(Calendar.DAY_OF_MONTH);
        patternText = patternText.replaceAll("\\$date_day", date_day + "");
      } else if (patternText.contains("$date_jq")) { // 芒种
        SolarTerms solarTerms = new SolarTerms(context);
        String jq = solarTerms.getCurrentSolarTerm();
        patternText = patternText.replaceAll("\\$date_jq", jq);
      } else if (patternText.contains("$time_type1")) { // 12点30分
        String timeFormat = "HH" + context.getString(R.string.dothour) + "mm" + context.getString(R.string.minute);
        String result = DateFormatTool.formatDate(new Date(), timeFormat);
        patternText = patternText.replaceAll("\\$time_type1", result);
      } else if (patternText.contains("$time_type2")) {
        String timeFormat = "HH:mm";
        String result = DateFormatTool.formatDate(new Date(), timeFormat);
        patternText = patternText.replaceAll("\\$time_type2", result);
      } else if (patternText.contains("$time_hour_type1")) {
        String timeFormat = "HH";
        String result = DateFormatTool.formatDate(new Date(), timeFormat);
        patternText = patternText.replaceAll("\\$time_hour_type1", result);
      } else if (patternText.contains("$time_minute_type1")) {
        String timeFormat = "mm";
        String result = DateFormatTool.formatDate(new Date(), timeFormat);
        patternText = patternText.replaceAll("\\$time_minute_type1", result);
      } else if (patternText.contains("$date_en_month1")) { // Jun
        Calendar calendar = Calendar.getInstance();
        // Here the 0-based month is the array index without shifting, so month_format1 and
        // month_format2 must begin with January and hold 12 entries.
        int date_month = calendar.get(Calendar.MONTH);
        String month_result = context.getResources().getStringArray(R.array.month_format1)[date_month];
        patternText = patternText.replaceAll("\\$date_en_month1", month_result);
      } else if (patternText.contains("$date_en_month2")) { // June
        Calendar calendar = Calendar.getInstance();
        int date_month = calendar.get(Calendar.MONTH);
        String month_result = context.getResources().getStringArray(R.array.month_format2)[date_month];
        patternText = patternText.replaceAll("\\$date_en_month2", month_result);
      } else if (patternText.contains("$aqi_index_type1")) {
        patternText = patternText.replaceAll("\\$aqi_index_type1", weather.mDetail.mAqi.mValue + "");
      } else if (patternText.contains("$aqi_quality_desp_type1")) {
        patternText = patternText.replaceAll("\\$aqi_quality_desp_type1", weather.mDetail.mAqi.mDescription);
      } else if (patternText.contains("$w_cd_desp")) {
        patternText = patternText.replaceAll("\\$w_cd_desp", weather.mDetail.mCondition.mCondition);
      } else if (patternText.contains("$w_cd_temp_type1")) {
        patternText = patternText.replaceAll("\\$w_cd_temp_type1", weather.mDetail.mCondition.mTemperature + "");
      } else if (patternText.contains("$w_cd_date")) {
        String dateFormat = "M" + context.getString(R.string.month) + "d" + context.getString(R.string.date);
        String result = DateFormatTool.formatDate(new Date(), dateFormat);
        patternText = patternText.replaceAll("\\$w_cd_date", result);
      } else if (patternText.contains("$w_cd_time")) {
        String timeFormat = "HH:mm";
        String result = DateFormatTool.formatDate(new Date(weather.mDetail.mCondition.mUpdatetime), timeFormat);
        patternText = patternText.replaceAll("\\$w_cd_time", result);
      } else if (patternText.contains("$w_cd_update_time")) {
        String timeFormat = "yyyy-MM-dd HH:mm";
        String result = DateFormatTool.formatDate(new Date(weather.mLocalUpdatetime), timeFormat);
        patternText = patternText.replaceAll("\\$w_cd_update_time", result);
      } else if (patternText.contains("$w_cd_update_date")) {
        String timeFormat = "yyyy-MM-dd";
        String result = DateFormatTool.formatDate(new Date(weather.mLocalUpdatetime), timeFormat);
        patternText = patternText.replaceAll("\\$w_cd_update_date", result);
      } else if (patternText.contains("$w_cd_update_only_time")) {
        String timeFormat = "HH:mm";
        String result = DateFormatTool.formatDate(new Date(weather.mLocalUpdatetime), timeFormat);
        patternText = patternText.replaceAll("\\$w_cd_update_only_time", result);
      } else if (patternText.contains("$time_sunrise")) {
        String result = DateFormatTool.formatDate(new Date(weather.mDetail.mCondition.mSunRise), "HH:mm");
        patternText = patternText.replaceAll("\\$time_sunrise", result);
      } else if (patternText.contains("$time_sunset")) {
        String result = DateFormatTool.formatDate(new Date(weather.mDetail.mCondition.mSunSet), "HH:mm");
        patternText = patternText.replaceAll("\\$time_sunset", result);
      } else if (patternText.contains("$w_cd_Humidity")) {
        patternText = patternText.replaceAll("\\$w_cd_Humidity", weather.mDetail.mCondition.mHumidity + "");
      } else if (patternText.contains("$w_cd_uv")) {
        patternText = patternText.replaceAll("\\$w_cd_uv", weather.mDetail.mCondition.mUvi);
      } else if (patternText.contains("$w_cd_wind")) {
        WeatherWind wind = new WeatherWind(weather.mDetail.mCondition.mWindSpeeds);
        // The direction string is followed directly by the speed text from WeatherWind, with no
        // separator between them.
        String result = weather.mDetail.mCondition.mWindDir + wind.formatWindSpeed(context);
        patternText = patternText.replaceAll("\\$w_cd_wind", result);
      } else {
        // Reached only when no known token is left, and it removes every remaining "$", so "$foo"
        // shows as "foo" and the loop ends.
        patternText = patternText.replaceAll("\\$", "");
      }
    }

    //替换摄氏度符号
    final String temp_unit_replace_symbol = UNIT_TEMP.getSymbolByCurrentUnitTemp();
    final String CENTIGRADE_DEGREE_SYMBOL = "℃";
    // This step runs after token substitution, so a Celsius sign from literal template text or
    // from a replaced value becomes the current unit's symbol; the two spellings are matched
    // separately.
    if (patternText.contains(CENTIGRADE_DEGREE_SYMBOL)) {
      patternText = patternText.replaceAll(CENTIGRADE_DEGREE_SYMBOL, temp_unit_replace_symbol);
    }
    final String CENTIGRADE_DEGREE_SYMBOL2 = "°C";
    if (patternText.contains(CENTIGRADE_DEGREE_SYMBOL2)) {
      patternText = patternText.replaceAll(CENTIGRADE_DEGREE_SYMBOL2, temp_unit_replace_symbol);
    }
  }

  /**
   * Returns the text filled in by the constructor; it is null only when the skin template was
   * null.
   */
  public String getPatternText() {
    return patternText;
  }
}
