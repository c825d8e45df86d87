/*
 * Holds the splash entries, their update time and a force-update marker, and merges a newer
 * SplashList into this one. The incoming marker decides between taking the incoming entries
 * unconditionally and keeping the current ones unless new entries arrived. Each Splash carries an
 * Image plus time, priority and display settings.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SplashList implements Serializable {
    private static final long serialVersionUID = 1L;

    public long mUpdateTime;
    /**
     * Only the incoming object's value is read by merge, and it is compared with 1. merge never
     * updates this object's own value.
     */
    public int mForceUpdate;
    public List<Splash> mSplash = new ArrayList<>();

    @SuppressWarnings("unused")
    public class Splash implements Serializable {
        private static final long serialVersionUID = 1L;
        public Image mImage = new Image();
        public long mTimeStart;
        public long mTimeEnd;
        public int mDuration;
        public int mPriority;
        public int mShowTimes;
        public String mName = "";
        public String mUrl = "";
        public int mType;
        public String mCallback = "";
        public String mImgCallback ="";
        public long mId;
        public int mNet;

        @Override
        public String toString() {

            if (MJLogger.isDebugMode()) {
                return "Splash{" +
                        "mImage=" + mImage +
                        ", mTimeStart=" + mTimeStart +
                        ", mTimeEnd=" + mTimeEnd +
                        ", mDuration=" + mDuration +
                        ", mPriority=" + mPriority +
                        ", mShowTimes=" + mShowTimes +
                        ", mName='" + mName + '\'' +
                        ", mUrl='" + mUrl + '\'' +
                        ", mType=" + mType +
                        ", mCallback='" + mCallback + '\'' +
                        ", mImgCallback='" + mImgCallback + '\'' +
                        ", mId=" + mId +
                        ", mNet=" + mNet +
                        '}';
            } else {
                return super.toString();
            }
        }
    }

    public void merge(SplashList splashList) {
        // The update time is taken on both branches.
        mUpdateTime = splashList.mUpdateTime;
        if (splashList.mForceUpdate == 1) {
            // A forced update takes the incoming entries, so an empty incoming list empties this one.
            mSplash = splashList.mSplash;
        } else {
            // Without a forced update, an empty or null incoming list keeps the current splashes.
            // On the forced branch even a null list is taken as-is.
            if (splashList.mSplash != null && !splashList.mSplash.isEmpty()) {
                mSplash = splashList.mSplash;
            }
        }
    }

    @Override
    public String toString() {

        // Field values are printed only in debug mode.
        if (MJLogger.isDebugMode()) {
            return "SplashList{" +
                    "mUpdateTime=" + mUpdateTime +
                    ", mForceUpdate=" + mForceUpdate +
                    ", mSplash=" + mSplash +
                    '}';
        } else {
            return super.toString();
        }
    }
}
