/*
 * Carries a city string and a list of recommended app entries, and lets both cross Android
 * component boundaries as a Parcelable. TutorialAppResult parcels its list with writeTypedList and
 * rebuilds it through TutorialAppInfo.CREATOR, so each entry is written and read by
 * TutorialAppInfo's own writeToParcel and Parcel constructor. Both levels depend on the write and
 * the read using the same sequence.
 */
package com.dradenix.http.appmoji001.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.requestcore.entity.MJBaseRespBare;

import java.util.ArrayList;

/**
 * 新手推荐
 */

public class TutorialAppResult extends MJBaseRespBare implements Parcelable {

    private String city;
    /**
     * Within this class, this list is assigned only by the Parcel constructor. getData returns
     * this same list, so changes a caller makes to it show up in the result.
     */
    private ArrayList<TutorialAppInfo> data;

    public TutorialAppResult() {

    }

    public String getCity() {
        return city;
    }

    public ArrayList<TutorialAppInfo> getData() {
        return data;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static class TutorialAppInfo implements Parcelable {

        public String id;
        public String appName;
        public String appDes;
        public String iconUrl;
        public int iconWidth;
        /**
         * Written to the parcel before iconWidth. Swapping the read order on only one side would
         * exchange the height and width values.
         */
        public int iconHight;
        public long iconSize;
        public String picUrl;
        public long picSize;
        public String downLoadUrl;
        public int versionCode;
        public String packageName;
        public String versionName;
        public int channelId;
        public String maskRegin;
        public String cityIds;

        public TutorialAppInfo() {

        }

        @Override
        public String toString() {
            return "TutorialAppInfo{" + "id='" + id + '\'' + ", appName='" + appName + '\'' + ", appDes='" +
                    appDes + '\'' + ", versionCode=" + versionCode + ", versionName='" + versionName + '\'' +
                    ", downLoadUrl='" + downLoadUrl + '\'' + ", packageName='" + packageName + '\'' + ", " +
                    "channelId=" + channelId + ", iconUrl='" + iconUrl + '\'' + ", iconHight=" + iconHight +
                    ", iconWidth=" + iconWidth + ", iconSize=" + iconSize + ", picUrl='" + picUrl + '\'' + "," +
                    " picSize=" + picSize + ", maskRegin='" + maskRegin + '\'' + ", cityIds='" + cityIds + '\'' + "}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.appName);
            dest.writeString(this.appDes);
            dest.writeInt(this.versionCode);
            dest.writeString(this.versionName);
            dest.writeString(this.downLoadUrl);
            dest.writeString(this.packageName);
            dest.writeInt(this.channelId);
            dest.writeString(this.iconUrl);
            dest.writeInt(this.iconHight);
            dest.writeInt(this.iconWidth);
            dest.writeLong(this.iconSize);
            dest.writeString(this.picUrl);
            dest.writeLong(this.picSize);
            dest.writeString(this.maskRegin);
            dest.writeString(this.cityIds);
        }

        /**
         * Reads back exactly what writeToParcel wrote. iconSize and picSize are longs, so reading
         * either one as an int would shift every later value.
         */
        protected TutorialAppInfo(Parcel in) {
            this.id = in.readString();
            this.appName = in.readString();
            this.appDes = in.readString();
            this.versionCode = in.readInt();
            this.versionName = in.readString();
            this.downLoadUrl = in.readString();
            this.packageName = in.readString();
            this.channelId = in.readInt();
            this.iconUrl = in.readString();
            this.iconHight = in.readInt();
            this.iconWidth = in.readInt();
            this.iconSize = in.readLong();
            this.picUrl = in.readString();
            this.picSize = in.readLong();
            this.maskRegin = in.readString();
            this.cityIds = in.readString();
        }

        /**
         * Used both by direct Parcel callers and by the outer class's createTypedArrayList to
         * build each list element.
         */
        public static final Creator<TutorialAppInfo> CREATOR = new Creator<TutorialAppInfo>() {
            @Override
            public TutorialAppInfo createFromParcel(Parcel source) {
                return new TutorialAppInfo(source);
            }

            @Override
            public TutorialAppInfo[] newArray(int size) {
                return new TutorialAppInfo[size];
            }
        };
    }

    public static final Creator<TutorialAppResult> CREATOR = new Creator<TutorialAppResult>() {
        @Override
        public TutorialAppResult createFromParcel(Parcel source) {
            return new TutorialAppResult(source);
        }

        @Override
        public TutorialAppResult[] newArray(int size) {
            return new TutorialAppResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.data);
        dest.writeString(this.city);
    }

    /**
     * Reads in the same order as writeToParcel and rebuilds each entry with
     * TutorialAppInfo.CREATOR.
     */
    protected TutorialAppResult(Parcel in) {
        this.data = in.createTypedArrayList(TutorialAppInfo.CREATOR);
        this.city = in.readString();
    }
}
