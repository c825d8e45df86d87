/*
 * Holds the hourly forecasts, a flag copied from the response on whether AQI values are included,
 * and a separate mIsEmpty marker. mIsEmpty starts true and only setEmpty changes it. Detail.merge
 * skips this section while isEmpty() is true. merge copies the update time and AQI flag and
 * replaces the hour list only when the incoming one has entries.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForecastHourList implements Serializable {
    private static final long serialVersionUID = 1L;

    public long mUpdatetime;
    /**
     * Copied unconditionally on merge, even when the hour list itself is kept.
     */
    public int mHasAqi;
    public List<ForecastHour> mForecastHour = new ArrayList<>();
    /**
     * Independent of the list contents; merge leaves it unchanged.
     */
    private boolean mIsEmpty = true;

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        mIsEmpty = isEmpty;
    }

    @SuppressWarnings("unused")
    public class ForecastHour implements Serializable {
        private static final long serialVersionUID = 1L;
        public int mIcon;
        public String mCondition = "";
        public int mTemperature;
        public int mRealFeel;
        public int mHumidity;
        public int mPressure;
        public String mWindLevel = "";
        public String mWindDir = "";
        public String mUvi = "";
        public int mDewPoint;
        public int mCloudCover;
        public long mPredictTime;
        public int mWindSpeed;
        public int mAqiValue;
        public int mAqiLevel;
        /**
         * These four description strings default to null, unlike the other strings here.
         * mTemperatureDesc, mWindDesc and mHumidityDesc are left out of toString.
         */
        public String mAqiDesc;
        public String mTemperatureDesc;
        public String mWindDesc;
        public String mHumidityDesc;

        @Override
        public String toString() {

            if (MJLogger.isDebugMode()) {
                return "ForecastHour{" +
                        "mIcon=" + mIcon +
                        ", mCondition='" + mCondition + '\'' +
                        ", mTemperature=" + mTemperature +
                        ", mRealFeel=" + mRealFeel +
                        ", mHumidity=" + mHumidity +
                        ", mPressure=" + mPressure +
                        ", mWindLevel='" + mWindLevel + '\'' +
                        ", mWindDir='" + mWindDir + '\'' +
                        ", mUvi='" + mUvi + '\'' +
                        ", mDewPoint=" + mDewPoint +
                        ", mCloudCover=" + mCloudCover +
                        ", mPredictTime=" + mPredictTime +
                        ", mWindSpeed=" + mWindSpeed +
                        ", mAqiValue=" + mAqiValue +
                        ", mAqiLevel=" + mAqiLevel +
                        ", mAqiDesc=" + mAqiDesc +
                        '}';
            } else {
                return super.toString();
            }
        }
    }

    /**
     * An empty or null incoming hour list keeps the existing hours; a non-empty one is shared by
     * reference.
     */
    public void merge(ForecastHourList forecastHourList) {
        mUpdatetime = forecastHourList.mUpdatetime;
        mHasAqi = forecastHourList.mHasAqi;
        if (forecastHourList.mForecastHour != null && !forecastHourList.mForecastHour.isEmpty()) {
            mForecastHour = forecastHourList.mForecastHour;
        }
    }

    @Override
    public String toString() {

        // Field values are printed only in debug mode.
        if (MJLogger.isDebugMode()) {
            return "ForecastHourList{" +
                    "mUpdatetime=" + mUpdatetime +
                    ", mHasAqi=" + mHasAqi +
                    ", mForecastHour=" + mForecastHour +
                    ", mIsEmpty=" + mIsEmpty +
                    '}';
        } else {
            return super.toString();
        }
    }
}
