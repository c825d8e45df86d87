/*
 * Holds the daily forecasts, each with an optional dressing block that carries image items. The
 * mIsEmpty flag is kept apart from the list contents and starts as true. Detail.merge only merges
 * this section when isEmpty() returns false, so whoever fills the list must also call
 * setEmpty(false), or the days are ignored during a merge. merge takes the incoming update time
 * and replaces the list only when the incoming list has entries.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForecastDayList implements Serializable {
    private static final long serialVersionUID = 1L;

    public long mUpdatetime;
    public List<ForecastDay> mForecastDay = new ArrayList<>();
    /**
     * Not derived from mForecastDay and not changed by merge; only setEmpty changes it.
     */
    private boolean mIsEmpty = true;

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        mIsEmpty = isEmpty;
    }

    @SuppressWarnings("unused")
    public class ForecastDay implements Serializable {
        private static final long serialVersionUID = 1L;
        public int mIconDay;
        public int mIconNight;
        public String mConditionDay = "";
        public String mConditionNight = "";
        public int mTemperatureHigh;
        public int mTemperatureLow;

        public String mWindLevelDay = "";
        public String mWindLevelNight = "";
        public String mWindDirDay = "";
        public String mWindDirNight = "";
        public long mSunRise;
        public long mSunSet;

        public long mPredictDate;
        /**
         * The integer wind speeds sit beside the double values mWindSpeedDays and
         * mWindSpeedNights; merge does not relate them, and toString prints both pairs.
         */
        public int mWindSpeedDay;
        public int mWindSpeedNight;

        public String mLimitTail = "";
        /**
         * Each day starts with a non-null Dressing bound to the same enclosing ForecastDayList as
         * the day itself.
         */
        public Dressing mDressing = new Dressing();
        public int mLimitType;
        public String mLimitNumber = "";

        public String mWindLevelDesc = "";
        public String mWindDirDesc = "";
        public double mWindSpeedDays;
        public double mWindSpeedNights;
        public String mLunarDate = "";
        public String mAqiDescription = "";
        public int mAqiLevel;
        public int mAqiValue;
        public String mAqiBriefDescription = "";

        @Override
        public String toString() {

            if (MJLogger.isDebugMode()) {
                return "ForecastDay{" +
                        "mIconDay=" + mIconDay +
                        ", mIconNight=" + mIconNight +
                        ", mConditionDay='" + mConditionDay + '\'' +
                        ", mConditionNight='" + mConditionNight + '\'' +
                        ", mTemperatureHigh=" + mTemperatureHigh +
                        ", mTemperatureLow=" + mTemperatureLow +
                        ", mWindLevelDay='" + mWindLevelDay + '\'' +
                        ", mWindLevelNight='" + mWindLevelNight + '\'' +
                        ", mWindDirDay='" + mWindDirDay + '\'' +
                        ", mWindDirNight='" + mWindDirNight + '\'' +
                        ", mSunRise=" + mSunRise +
                        ", mSunSet=" + mSunSet +
                        ", mPredictDate=" + mPredictDate +
                        ", mWindSpeedDay=" + mWindSpeedDay +
                        ", mWindSpeedNight=" + mWindSpeedNight +
                        ", mLimitTail='" + mLimitTail + '\'' +
                        ", mDressing=" + mDressing +
                        ", mLimitType=" + mLimitType +
                        ", mLimitNumber='" + mLimitNumber + '\'' +
                        ", mWindLevelDesc='" + mWindLevelDesc + '\'' +
                        ", mWindDirDesc='" + mWindDirDesc + '\'' +
                        ", mWindSpeedDays=" + mWindSpeedDays +
                        ", mWindSpeedNights=" + mWindSpeedNights +
                        ", mLunarDate='" + mLunarDate + '\'' +
                        ", mAqiDescription='" + mAqiDescription + '\'' +
                        ", mAqiLevel=" + mAqiLevel +
                        ", mAqiValue=" + mAqiValue +
                        ", mAqiBriefDescription='" + mAqiBriefDescription + '\'' +
                        '}';
            } else {
                return super.toString();
            }
        }
    }

    @SuppressWarnings("unused")
    public class Dressing implements Serializable {
        private static final long serialVersionUID = 1L;
        public String mDescription = "";
        /**
         * Starts as an empty list rather than null; the items are the per-entry image records
         * defined below.
         */
        public List<Item> mItem = new ArrayList<>();
        public String mUrl = "";

        @Override
        public String toString() {

            if (MJLogger.isDebugMode()) {
                return "Dressing{" +
                        "mDescription='" + mDescription + '\'' +
                        ", mItem=" + mItem +
                        ", mUrl='" + mUrl + '\'' +
                        '}';
            } else {
                return super.toString();
            }
        }
    }

    @SuppressWarnings("unused")
    public class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        public int mIndex;
        /**
         * Starts as a non-null Image with empty strings and zero size.
         */
        public Image mImage = new Image();
        public String mWapUrl = "";

        @Override
        public String toString() {

            if (MJLogger.isDebugMode()) {
                return "Item{" +
                        "mIndex=" + mIndex +
                        ", mImage=" + mImage +
                        ", mWapUrl='" + mWapUrl + '\'' +
                        '}';
            } else {
                return super.toString();
            }
        }
    }

    /**
     * The incoming update time is always copied. The list is taken by reference only when it is
     * non-null and non-empty, and this object's mIsEmpty is left as it was. For example, a list
     * whose flag is true keeps reporting isEmpty() as true after receiving days.
     */
    public void merge(ForecastDayList forecastDayList) {
        mUpdatetime = forecastDayList.mUpdatetime;
        if (forecastDayList.mForecastDay != null && !forecastDayList.mForecastDay.isEmpty()) {
            mForecastDay = forecastDayList.mForecastDay;
        }
    }

    @Override
    public String toString() {

        if (MJLogger.isDebugMode()) {
            return "ForecastDayList{" +
                    "mUpdatetime=" + mUpdatetime +
                    ", mForecastDayList=" + mForecastDay +
                    ", mIsEmpty=" + mIsEmpty +
                    '}';
        } else {
            return super.toString();
        }
    }
}
