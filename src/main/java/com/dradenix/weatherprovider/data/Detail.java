/*
 * Holds one city's weather snapshot (current condition, daily and hourly forecasts, indices,
 * alerts, AQI, avatar, advertisement, voice and place fields) as a Serializable object. isDay
 * works out whether it is day from the sunrise and sunset times in mCondition, in the zone built
 * from the whole-hour offset mTimeZone. merge folds a newer Detail into this one. A section is
 * replaced or list-merged only when the incoming one reports content, while scalar fields are
 * overwritten unconditionally. toString lists every field only when MJLogger is in debug mode.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

public class Detail implements Serializable {
    private static final long serialVersionUID = 1L;

    public Condition mCondition = new Condition();
    public ForecastDayList mForecastDayList = new ForecastDayList();
    public ForecastHourList mForecastHourList = new ForecastHourList();
    public IndexList mIndexList = new IndexList();
    public AlertList mAlertList = new AlertList();
    public Aqi mAqi = new Aqi();
    public Avatar mAvatar = new Avatar();
    public long mTimeStamp;
    public long mCityId;
    public String mCityName = "";
    public String mStreetName;
    @Deprecated
    public int mTimeZone;
    public String mIanaTimeZone;
    public Advertisement mAdvertisement = new Advertisement();
    public String mWeatherShare = "";
    public Voice mVoice = new Voice();
    public int mRetry;
    public int mHasShort;
    public ShortDataResp.RadarData mShortData;
    public String cityBriefName;
    public long pCityId;
    public String pCityName;
    public int isSpot;  //景点
    public int country;  //国家

    public TimeZone getTimeZone() {

        // Resolves the zone through the "GMT±N" ID built below; TimeZone.getTimeZone falls back to
        // GMT for an ID it cannot parse.
        return TimeZone.getTimeZone(getTimeZone(mTimeZone));
    }

    public boolean isDay() {
        return isDay(getTimeZone());
    }

    private static String getTimeZone(int mTimeZone) {

        // A negative offset already carries its minus sign, so only zero and positive values need
        // "+": 8 gives "GMT+8", -5 gives "GMT-5", 0 gives "GMT+0".
        return mTimeZone >= 0 ? "GMT+" + mTimeZone : "GMT" + mTimeZone;
    }

    public boolean isDay(TimeZone timeZone) {
        try {
            // Current instant in the given zone; sunrise and sunset below are moved into the same
            // zone so all three read the same wall-clock time of day.
            Calendar way = Calendar.getInstance(timeZone);
            way.setTimeZone(timeZone);

            Calendar sunrise = Calendar.getInstance();
            sunrise.setTimeZone(timeZone);
            sunrise.setTimeInMillis(mCondition.mSunRise);
            Calendar sunset = Calendar.getInstance();
            sunset.setTimeZone(timeZone);
            sunset.setTimeInMillis(mCondition.mSunSet);

            // Forcing the same day-of-year and year on all three Calendars puts them on one
            // calendar day, so after/before compare only time of day. For example, now 14:00 with
            // sunrise 05:30 and sunset 19:10 gives true.
            way.set(Calendar.DAY_OF_YEAR, 0);
            way.set(Calendar.YEAR, 2016);
            sunrise.set(Calendar.DAY_OF_YEAR, 0);
            sunrise.set(Calendar.YEAR, 2016);
            sunset.set(Calendar.DAY_OF_YEAR, 0);
            sunset.set(Calendar.YEAR, 2016);

            // Both bounds are strict, so a time exactly equal to sunrise or sunset counts as
            // night. A sunset that falls earlier in the day than sunrise gives false for every
            // time.
            return way.after(sunrise) && way.before(sunset);
        } catch (Exception e) {
            MJLogger.e(Detail.class.getSimpleName(), e);
        }
        // Any exception is logged and the result defaults to day.
        return true;
    }

    /**
     * The argument must be non-null because its fields are read directly. Replaced sections are
     * shared by reference with the incoming Detail, not copied.
     */
    public void merge(Detail detail) {
        if (detail.mCondition != null && !detail.mCondition.isEmpty()) {
            mCondition = detail.mCondition;
        }
        if (detail.mForecastDayList != null && !detail.mForecastDayList.isEmpty()) {
            mForecastDayList.merge(detail.mForecastDayList);
        }
        if (detail.mForecastHourList != null && !detail.mForecastHourList.isEmpty()) {
            mForecastHourList.merge(detail.mForecastHourList);
        }
        if (detail.mIndexList != null && !detail.mIndexList.isEmpty()) {
            mIndexList.merge(detail.mIndexList);
        }
        if (detail.mAlertList != null && !detail.mAlertList.isEmpty()) {
            mAlertList.merge(detail.mAlertList);
        }
        // A forced AQI update resets this section to a fresh, empty Aqi regardless of what was
        // received.
        if (detail.mAqi.mForceUpdate == 1) {
            mAqi = new Aqi();
        } else if ((mCityId != 0 && mCityId != detail.mCityId) || !detail.mAqi.isEmpty()) {
            mAqi = detail.mAqi;
        }
        if (detail.mAvatar != null && !detail.mAvatar.isEmpty()) {
            mAvatar = detail.mAvatar;
        }
        // Copied even when zero, empty or null. mStreetName, mIanaTimeZone and mShortData are not
        // touched by merge and keep their current values.
        mTimeStamp = detail.mTimeStamp;
        mCityId = detail.mCityId;
        mCityName = detail.mCityName;
        mTimeZone = detail.mTimeZone;
        if (detail.mAdvertisement != null && !detail.mAdvertisement.isEmpty()) {
            mAdvertisement = detail.mAdvertisement;
        }
        mWeatherShare = detail.mWeatherShare;

        // Voice uses isNull, which is true only when all three of its strings are empty, so a
        // voice with any one string set replaces the current one.
        if (detail.mVoice != null && !detail.mVoice.isNull()) {
            mVoice = detail.mVoice;
        }
        mRetry = detail.mRetry;
        mHasShort = detail.mHasShort;
        cityBriefName = detail.cityBriefName;
        pCityId = detail.pCityId;
        pCityName = detail.pCityName;
        isSpot = detail.isSpot;
        country = detail.country;
    }

    @Override
    public String toString() {

        if (MJLogger.isDebugMode()) {
            return "Detail{" +
                    "mCondition=" + mCondition +
                    ", mForecastDayList=" + mForecastDayList +
                    ", mForecastHourList=" + mForecastHourList +
                    ", mIndexList=" + mIndexList +
                    ", mAlertList=" + mAlertList +
                    ", mAqi=" + mAqi +
                    ", mAvatar=" + mAvatar +
                    ", mTimeStamp=" + mTimeStamp +
                    ", mCityId=" + mCityId +
                    ", mCityName='" + mCityName + '\'' +
                    ", mStreetName='" + mStreetName + '\'' +
                    ", mTimeZone=" + mTimeZone +
                    ", mAdvertisement=" + mAdvertisement +
                    ", mWeatherShare='" + mWeatherShare + '\'' +
                    ", mVoice=" + mVoice +
                    ", mRetry=" + mRetry +
                    ", mHasShort=" + mHasShort +
                    ", cityBriefName=" + cityBriefName +
                    ", pCityId=" + pCityId +
                    ", isSpot=" + isSpot +
                    ", country=" + country +
                    '}';
        } else {
            // Outside debug mode this falls back to Object's class-name-and-hash form, so field
            // values are not written to logs.
            return super.toString();
        }
    }
}
