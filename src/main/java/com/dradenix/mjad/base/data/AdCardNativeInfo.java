/*
 * Carries one native card ad, built in one of two ways: the converting constructor copies fields
 * from an AdCommonInterface.CardNativeInfo, or the Parcel constructor restores an instance that
 * writeToParcel flattened. The converting constructor turns image records into AdImageInfo and the
 * skip type into MojiAdSkipType. It never sets videoFilePath, duration or isAutoPlay, so those
 * keep their defaults unless other code assigns them. AdVideoPlayerParam later reads this object
 * to build player settings.
 */
package com.dradenix.mjad.base.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.data.AdVideoExtendInfo;
import com.dradenix.mjad.enumdata.MojiAdSkipType;
import com.dradenix.mjad.util.AdUtil;

/**
 * 原生卡片广告数据
 */
public class AdCardNativeInfo implements Parcelable {

    /**
     * These defaults of 1 and 2 last only for the no-arg constructor; the other two constructors
     * overwrite both.
     */
    public int type = 1;
    public int index = 2;
    public AdImageInfo info;
    public String color;
    public String text;
    /**
     * The video address is kept in this AdImageInfo's imageUrl, which is where AdVideoPlayerParam
     * looks for it.
     */
    public AdImageInfo video_url;//视频地址
    public String clickUrl;
    public MojiAdSkipType skipType;
    public String showParams;
    public String clickParams;
    public String clickStaticsUrl;
    public String showStaticsUrl;
    public boolean autoRotate = false;
    //本地视频路径
    public String videoFilePath;
    //播放时长
    public long duration;
    public boolean requestFocus;
    public AdVideoExtendInfo adVideoExtendInfo;
    /**
     * Not set by the converting constructor, so it stays false there unless assigned later or
     * restored from a parcel.
     */
    public boolean isAutoPlay;
    /**
     * Holds the advertType given to the converting constructor, the same value that is passed to
     * AdVideoExtendInfo.
     */
    public int property_type;//广告类型

    public AdCardNativeInfo() {

    }


    /**
     * Never returns null. A null input gives an AdImageInfo with imageId, width and height at 0
     * and imageUrl null, so info and video_url are always non-null after the converting
     * constructor.
     */
    private AdImageInfo getAdImageInfo(AdCommonInterface.ImageInfo imageInfo) {
        AdImageInfo adImageInfo = new AdImageInfo();
        if (imageInfo != null) {
            adImageInfo.imageId = imageInfo.getImageId();
            adImageInfo.imageUrl = imageInfo.getImageUrl();
            adImageInfo.width = imageInfo.getWidth();
            adImageInfo.height = imageInfo.getHeight();
        }
        return adImageInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.index);
        // The AdImageInfo values go through Java serialization inside the parcel and are cast back
        // on read.
        dest.writeSerializable(this.info);
        dest.writeString(this.color);
        dest.writeString(this.text);
        dest.writeSerializable(this.video_url);
        dest.writeString(this.clickUrl);
        // The enum is stored by ordinal, with -1 standing for null. Reordering the MojiAdSkipType
        // constants changes what an already-written ordinal decodes to.
        dest.writeInt(this.skipType == null ? -1 : this.skipType.ordinal());
        dest.writeString(this.showParams);
        dest.writeString(this.clickParams);
        // Show comes before click here, the reverse of the field order. The Parcel constructor
        // reads in this same order, so the two must be changed together.
        dest.writeString(this.showStaticsUrl);
        dest.writeString(this.clickStaticsUrl);
        dest.writeString(this.videoFilePath);
        dest.writeByte(this.isAutoPlay ? (byte) 1 : (byte) 0);
        dest.writeLong(this.duration);
        dest.writeByte(this.requestFocus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoRotate ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.adVideoExtendInfo);
        dest.writeInt(this.property_type);
    }

    public static final Creator<AdCardNativeInfo> CREATOR = new Creator<AdCardNativeInfo>() {
        @Override
        public AdCardNativeInfo createFromParcel(Parcel source) {
            return new AdCardNativeInfo(source);
        }

        @Override
        public AdCardNativeInfo[] newArray(int size) {
            return new AdCardNativeInfo[size];
        }
    };

    /**
     * cardNativeInfo is dereferenced at once and must not be null. A new AdVideoExtendInfo is
     * always built, and advertType is also kept in property_type.
     */
    public AdCardNativeInfo(AdCommonInterface.CardNativeInfo cardNativeInfo, int advertType) {
        this.type = cardNativeInfo.getType();
        this.index = cardNativeInfo.getIndex();
        this.color = cardNativeInfo.getColor();
        this.text = cardNativeInfo.getText();
        this.info = getAdImageInfo(cardNativeInfo.getInfo());
        this.video_url = getAdImageInfo(cardNativeInfo.getVedioUrl());
        this.clickUrl = cardNativeInfo.getClickUrl();
        this.showParams = cardNativeInfo.getShowParams();
        this.clickParams = cardNativeInfo.getClickParams();
        this.skipType = AdUtil.convertSkipType(cardNativeInfo.getSkipType());
        this.clickStaticsUrl = cardNativeInfo.getClickStaticsUrl();
        this.showStaticsUrl = cardNativeInfo.getShowStaticsUrl();
        this.adVideoExtendInfo = new AdVideoExtendInfo(cardNativeInfo.getAdvideoInfo(), advertType);
        this.requestFocus = cardNativeInfo.getRequestFocus();
        this.autoRotate = cardNativeInfo.getAutoRotate();
        this.property_type = advertType;
    }

    /**
     * Reads each value in exactly the order writeToParcel wrote it. A field added, dropped or
     * moved in one method must match in the other, or every later value is misread.
     */
    protected AdCardNativeInfo(Parcel in) {
        this.type = in.readInt();
        this.index = in.readInt();
        this.info = (AdImageInfo) in.readSerializable();
        this.color = in.readString();
        this.text = in.readString();
        this.video_url = (AdImageInfo) in.readSerializable();
        this.clickUrl = in.readString();
        int tmpSkipType = in.readInt();
        // -1 maps back to null; any other value indexes MojiAdSkipType.values(), so an ordinal
        // past the end throws.
        this.skipType = tmpSkipType == -1 ? null : MojiAdSkipType.values()[tmpSkipType];
        this.showParams = in.readString();
        this.clickParams = in.readString();
        this.showStaticsUrl = in.readString();
        this.clickStaticsUrl = in.readString();
        this.videoFilePath = in.readString();
        this.isAutoPlay = in.readByte() != 0;
        this.duration = in.readLong();
        this.requestFocus = in.readByte() != 0;
        this.autoRotate = in.readByte() != 0;
        this.adVideoExtendInfo = (AdVideoExtendInfo) in.readSerializable();
        this.property_type = in.readInt();
    }
}
