/*
 * Holds the content of an avatar info card ad: icon, text, button, video and native entries, plus
 * timing and queue limits. It is Parcelable, so writeToParcel and the Parcel constructor must stay
 * in step: they handle the same fields in the same order, and a change to one without the other
 * shifts every later read. Only the fields declared here pass through the parcel, since neither
 * side touches fields inherited from MojiClickData.
 */
package com.dradenix.mjad.avatar.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.mjad.base.data.AdCardNativeInfo;
import com.dradenix.mjad.base.data.AdIconInfo;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.MojiClickData;

import java.util.ArrayList;
import java.util.List;

/**
 * Avatar信息卡数据实体
 */

public class AvatarCard extends MojiClickData implements Parcelable {
    public int adStyle;
    public AdIconInfo iconInfo;     //图标
    public String wordsContent;      //文字
    public String wordsColor;       //文字颜色
    public AdImageInfo wordsImg;     //文字图片
    public String buttonContent;     //按钮文字
    public AdImageInfo buttonImg;    //按钮图片
    public String buttonColor;      //按钮颜色
    public boolean isEject;
    public long intervalTime;   //弹出间隔时间
    public boolean isCarousel;  //是否轮播
    public long cardShowTime;   //卡片展示时间

    public long popQueueStart;

    public long popQueueLimit;

    public long manualQueueStart;

    public long manualQueueLimit;

    public long endTime;

    public AdImageInfo videoUrl;

    public AdImageInfo videoCover;

    public int isAutoPlay;

    public int playValidTime;//生效时长

    public int duration;

    /**
     * The list starts empty for cards built in code, but the Parcel constructor replaces it. If
     * null was written, writeTypedList stores -1 and createTypedArrayList gives back null.
     */
    public List<AdCardNativeInfo> adCardNativeInfoList = new ArrayList<>();


    /**
     * The position printed at the end comes from the superclass.
     */
    @Override
    public String toString() {
        return "AvatarCard{" +
                "adStyle=" + adStyle +
                ", iconInfo=" + iconInfo +
                ", wordsContent='" + wordsContent + '\'' +
                ", wordsColor='" + wordsColor + '\'' +
                ", wordsImg=" + wordsImg +
                ", buttonContent='" + buttonContent + '\'' +
                ", buttonImg=" + buttonImg +
                ", buttonColor='" + buttonColor + '\'' +
                ", isEject=" + isEject +
                ", intervalTime=" + intervalTime +
                ", isCarousel=" + isCarousel +
                ", cardShowTime=" + cardShowTime +
                ", popQueueStart=" + popQueueStart +
                ", popQueueLimit=" + popQueueLimit +
                ", manualQueueStart=" + manualQueueStart +
                ", manualQueueLimit=" + manualQueueLimit +
                ", videoUrl=" + videoUrl +
                ", videoCover=" + videoCover +
                ", isAutoPlay=" + isAutoPlay +
                ", playValidTime=" + playValidTime +
                ", duration=" + duration +
                ", position=" + position +

                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    /**
     * Each write here must match the read at the same place in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.adStyle);
        // The icon and image fields go through Java serialization, so their types must stay
        // Serializable for the casts on read to work.
        dest.writeSerializable(this.iconInfo);
        dest.writeString(this.wordsContent);
        dest.writeString(this.wordsColor);
        dest.writeSerializable(this.wordsImg);
        dest.writeString(this.buttonContent);
        dest.writeSerializable(this.buttonImg);
        dest.writeString(this.buttonColor);
        // A boolean is stored as a single byte: true becomes 1, and the read side maps any
        // non-zero byte back to true.
        dest.writeByte(this.isEject ? (byte) 1 : (byte) 0);
        dest.writeLong(this.intervalTime);
        dest.writeByte(this.isCarousel ? (byte) 1 : (byte) 0);
        dest.writeLong(this.cardShowTime);
        dest.writeLong(this.popQueueStart);
        dest.writeLong(this.popQueueLimit);
        dest.writeLong(this.manualQueueStart);
        dest.writeLong(this.manualQueueLimit);
        dest.writeLong(this.endTime);
        dest.writeSerializable(this.videoUrl);
        dest.writeSerializable(this.videoCover);
        dest.writeInt(this.isAutoPlay);
        dest.writeInt(this.playValidTime);
        dest.writeInt(this.duration);
        // The list entries are written through their own Parcelable code, which is why
        // AdCardNativeInfo.CREATOR is needed to read them back.
        dest.writeTypedList(this.adCardNativeInfoList);
    }

    /**
     * A no-arg constructor is kept because declaring the Parcel constructor would otherwise remove
     * the default one.
     */
    public AvatarCard() {
    }

    /**
     * Protected so that other code builds cards from a parcel only through CREATOR.
     */
    protected AvatarCard(Parcel in) {
        this.adStyle = in.readInt();
        this.iconInfo = (AdIconInfo) in.readSerializable();
        this.wordsContent = in.readString();
        this.wordsColor = in.readString();
        this.wordsImg = (AdImageInfo) in.readSerializable();
        this.buttonContent = in.readString();
        this.buttonImg = (AdImageInfo) in.readSerializable();
        this.buttonColor = in.readString();
        this.isEject = in.readByte() != 0;
        this.intervalTime = in.readLong();
        this.isCarousel = in.readByte() != 0;
        this.cardShowTime = in.readLong();
        this.popQueueStart = in.readLong();
        this.popQueueLimit = in.readLong();
        this.manualQueueStart = in.readLong();
        this.manualQueueLimit = in.readLong();
        this.endTime = in.readLong();
        this.videoUrl = (AdImageInfo) in.readSerializable();
        this.videoCover = (AdImageInfo) in.readSerializable();
        this.isAutoPlay = in.readInt();
        this.playValidTime = in.readInt();
        this.duration = in.readInt();
        this.adCardNativeInfoList = in.createTypedArrayList(AdCardNativeInfo.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild cards from a Parcel, including
     * arrays of them.
     */
    public static final Parcelable.Creator<AvatarCard> CREATOR = new Parcelable.Creator<AvatarCard>() {
        @Override
        public AvatarCard createFromParcel(Parcel source) {
            return new AvatarCard(source);
        }

        @Override
        public AvatarCard[] newArray(int size) {
            return new AvatarCard[size];
        }
    };
}
