/*
 * Keeps the festival entries from a response together with their update time, and merges a newer
 * list into this one. The incoming time is always taken. The entries are kept unless the incoming
 * list has at least one entry.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FestivalList implements Serializable {
    private static final long serialVersionUID = 1L;

    public long mUpdatetime;
    public List<Festival> mFestival = new ArrayList<>();

    @SuppressWarnings("unused")
    public class Festival implements Serializable {
        private static final long serialVersionUID = 1L;
        public long mDate;
        public String mName = "";
        public String mUrl = "";
        public String mContent = "";
        public String mIcon = "";
        public int mType;
        public int mShow;
        public int mPush;
        public String mPushIcon = "";
        public String mPushTitle = "";

        @Override
        public String toString() {

            if (MJLogger.isDebugMode()) {
                return "Festival{" +
                        "mDate=" + mDate +
                        ", mName='" + mName + '\'' +
                        ", mUrl='" + mUrl + '\'' +
                        ", mContent='" + mContent + '\'' +
                        ", mIcon='" + mIcon + '\'' +
                        ", mType=" + mType +
                        ", mShow=" + mShow +
                        ", mPush=" + mPush +
                        ", mPushIcon='" + mPushIcon + '\'' +
                        ", mPushTitle='" + mPushTitle + '\'' +
                        '}';
            } else {
                return super.toString();
            }
        }
    }

    /**
     * An empty or null incoming list keeps the previous festivals, and a non-empty one is shared
     * by reference rather than copied.
     */
    public void merge(FestivalList festivalList) {
        mUpdatetime = festivalList.mUpdatetime;
        if (festivalList.mFestival != null && !festivalList.mFestival.isEmpty()) {
            mFestival = festivalList.mFestival;
        }
    }

    @Override
    public String toString() {

        // Field values are printed only in debug mode.
        if (MJLogger.isDebugMode()) {
            return "FestivalList{" +
                    "mUpdatetime=" + mUpdatetime +
                    ", mFestival=" + mFestival +
                    '}';
        } else {
            return super.toString();
        }
    }
}
