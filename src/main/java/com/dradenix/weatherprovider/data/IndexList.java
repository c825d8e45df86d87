/*
 * Holds the index entries with their update time and a separate mIsEmpty flag that starts true and
 * is changed only through setEmpty. Detail.merge ignores this section while that flag is true.
 * merge copies the update time and takes the incoming entries only when there are any.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IndexList implements Serializable {
    private static final long serialVersionUID = 1L;

    public long mUpdatetime;
    public List<Index> mIndex = new ArrayList<>();
    private boolean mIsEmpty = true;

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        mIsEmpty = isEmpty;
    }

    @SuppressWarnings("unused")
    public class Index implements Serializable {
        private static final long serialVersionUID = 1L;
        public String mDescription = "";
        public String mTitle = "";
        public int mCode;
        public String mUrl = "";
        public String mIconUrl = "";
        public String mRecommend = "";
        public boolean isAd;
        public int type;
        public long id;
        public long mTyphoonNum;

        @Override
        public String toString() {

            if (MJLogger.isDebugMode()) {
                return "Index{" +
                        "mDescription='" + mDescription + '\'' +
                        ", mTitle='" + mTitle + '\'' +
                        ", mCode=" + mCode +
                        ", mUrl='" + mUrl + '\'' +
                        ", mIconUrl='" + mIconUrl + '\'' +
                        ", mRecommend='" + mRecommend + '\'' +
                        '}';
            } else {
                return super.toString();
            }
        }
    }

    /**
     * An empty or null incoming list keeps the current entries; mIsEmpty is not updated here.
     */
    public void merge(IndexList indexList) {
        mUpdatetime = indexList.mUpdatetime;
        if (indexList.mIndex != null && !indexList.mIndex.isEmpty()) {
            mIndex = indexList.mIndex;
        }
    }

    @Override
    public String toString() {

        // Field values are printed only in debug mode.
        if (MJLogger.isDebugMode()) {
            return "IndexList{" +
                    "mUpdatetime=" + mUpdatetime +
                    ", mIndex=" + mIndex +
                    ", mIsEmpty=" + mIsEmpty +
                    '}';
        } else {
            return super.toString();
        }
    }
}
