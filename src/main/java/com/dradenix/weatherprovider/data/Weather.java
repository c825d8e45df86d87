/*
 * Wraps a whole weather result: the Detail, festival and splash lists, status code and message,
 * language, update times, domain list and version info. merge brings a newer Weather into this one
 * by delegating to the merge methods of Detail, FestivalList and SplashList and copying most of
 * the remaining fields directly. It then clears the force-update flag. The location and force
 * flags are private and changed only through their setters and merge.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Weather implements Serializable {
    private static final long serialVersionUID = 1L;

    public Detail mDetail = new Detail();
    public FestivalList mFestivalList = new FestivalList();
    public int mCode;
    public String mMessage = "";
    public String mLanguage = "";
    public SplashList mSplashList = new SplashList();
    public long mUpdatetime;
    public long mLocalUpdatetime;
    public List<String> mDomain = new ArrayList<>();
    public Version mVersion = new Version();
    public int mUseThisAd;
    public int mShowSearch;

    /**
     * Not copied from the incoming Weather by merge. merge only resets mIsForceUpdate to false,
     * and mIsLocation is never touched.
     */
    private boolean mIsForceUpdate;
    private boolean mIsLocation;

    public boolean isForceUpdate() {
        return mIsForceUpdate;
    }

    public boolean isLocation() {
        return mIsLocation;
    }

    public void setForceUpdate(boolean forceUpdate) {
        mIsForceUpdate = forceUpdate;
    }

    public void setIsLocation(boolean isLocation) {
        mIsLocation = isLocation;
    }

    /**
     * The incoming Weather must be non-null. mDomain and mVersion are replaced by reference even
     * when empty, mShowSearch is not copied, and the three nested merges apply their own rules
     * about empty input.
     */
    public void merge(Weather weather) {
        mDetail.merge(weather.mDetail);
        mFestivalList.merge(weather.mFestivalList);
        mCode = weather.mCode;
        mMessage = weather.mMessage;
        mLanguage = weather.mLanguage;
        mSplashList.merge(weather.mSplashList);
        mUpdatetime = weather.mUpdatetime;
        mLocalUpdatetime = weather.mLocalUpdatetime;
        mDomain = weather.mDomain;
        mVersion = weather.mVersion;
        mUseThisAd = weather.mUseThisAd;
        // After any merge the force flag reads false, whatever either object held before.
        mIsForceUpdate = false;
    }

    @Override
    public String toString() {

        // Field values are printed only in debug mode; mLocalUpdatetime, mShowSearch and
        // mIsForceUpdate are not included.
        if (MJLogger.isDebugMode()) {
            return "Weather{" +
                    "mDetail=" + mDetail +
                    ", mFestivalList=" + mFestivalList +
                    ", mCode=" + mCode +
                    ", mMessage='" + mMessage + '\'' +
                    ", mLanguage='" + mLanguage + '\'' +
                    ", mSplashList=" + mSplashList +
                    ", mUpdatetime=" + mUpdatetime +
                    ", mDomain=" + mDomain +
                    ", mVersion=" + mVersion +
                    ", mUseThisAd=" + mUseThisAd +
                    ", mIsLocation=" + mIsLocation +
                    '}';
        } else {
            return super.toString();
        }
    }
}
