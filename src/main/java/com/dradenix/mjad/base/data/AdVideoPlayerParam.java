/*
 * Settings handed to a video player, built from an AdCardNativeInfo or an AvatarCard, or restored
 * from a Parcel. Every constructor starts lastStateChanged at 0. Each source fills a different set
 * of fields: only the avatar path sets playValidTime, and only the card path sets the click and
 * tracking fields. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.dradenix.mjad.base.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.common.data.AdVideoExtendInfo;
import com.dradenix.mjad.enumdata.MojiAdSkipType;

public class AdVideoPlayerParam implements Parcelable {
    //最后一次开始展示的时间
    public long lastStartShowTime ;
    //上一次状态类型
    public int lastStateChanged;

    /**
     * Set only from an AvatarCard or a parcel; the card constructor leaves it at 0.
     */
    public int playValidTime;

    /**
     * 0：1展示静态，0优先自动播放
     */
    public int isAutoPlay;
    /**
     * 视频url
     */
    public String videoUrl;
    /**
     * 本地视频路径
     */
    public String videoLocalPath;
    /**
     * 视频封面
     */
    public AdImageInfo coverImageInfo;
    /**
     * 视频时长
     */
    public long videoLength;
    /**
     * 视频描述
     */
    public String videoDesc;
    /**
     * 详情页
     */
    public String toDetailUrl;
    /**
     * 点击跳转类型
     */
    public MojiAdSkipType skipType;
    /**
     * 展示上报url参数
     */
    public String showParams;
    /**
     * 点击上报url参数
     */
    public String clickParams;
    /**
     * 展示上报url
     */
    public String showStaticsUrl;
    /**
     * 点击上报url
     */
    public String clickStaticsUrl;
    /**
     * 转屏
     */
    public boolean autoRotate = false;

    /**
     * 是否循环播放
     */
    public boolean isCyclePlay = false;

    public AdVideoPlayerParam() {
        lastStateChanged = 0;
    }

    /**
     * A null card leaves every field at its default. For a non-null card, isAutoPlay is first
     * derived from the card's flag and then set to 1 later in this block, so it ends at 1.
     */
    public AdVideoPlayerParam(AdCardNativeInfo adCardNativeInfo) {
        lastStateChanged = 0;
        if (adCardNativeInfo != null) {
            this.isAutoPlay = adCardNativeInfo.isAutoPlay ? 1 : 0;
            // The URL is taken only when it is non-empty. For example, a video_url whose imageUrl
            // is "" leaves videoUrl null.
            if (adCardNativeInfo.video_url != null && !TextUtils.isEmpty(adCardNativeInfo.video_url.imageUrl)) {
                this.videoUrl = adCardNativeInfo.video_url.imageUrl;
            }
            this.videoLocalPath = adCardNativeInfo.videoFilePath;
            // This assigns the card's AdImageInfo reference, so both objects share one cover
            // instance.
            this.coverImageInfo = adCardNativeInfo.info;
            this.videoLength = adCardNativeInfo.duration;
            this.toDetailUrl = adCardNativeInfo.clickUrl;
            this.skipType = adCardNativeInfo.skipType;
            this.showParams = adCardNativeInfo.showParams;
            this.clickParams = adCardNativeInfo.clickParams;
            this.showStaticsUrl = adCardNativeInfo.showStaticsUrl;
            this.clickStaticsUrl = adCardNativeInfo.clickStaticsUrl;
            this.isAutoPlay = 1;
            // Falls back to false when the card has no extend info; otherwise it follows isRepeat.
            this.isCyclePlay = adCardNativeInfo.adVideoExtendInfo != null ? adCardNativeInfo.adVideoExtendInfo.isRepeat : false;
            this.autoRotate = adCardNativeInfo.autoRotate;
        }
    }

    /**
     * A null avatarCard returns with defaults only. The cover is taken only together with a
     * non-null video URL record, and looping is always on for avatars.
     */
    public AdVideoPlayerParam(AvatarCard avatarCard) {
        lastStateChanged = 0;
        if (avatarCard == null) {
            return;
        }
        if (avatarCard.videoUrl != null) {
            this.videoUrl = avatarCard.videoUrl.imageUrl;
            this.coverImageInfo = avatarCard.videoCover;
        }
        // Copied as an int, unlike the card path, which converts a boolean.
        this.isAutoPlay = avatarCard.isAutoPlay;
        this.playValidTime = avatarCard.playValidTime;
        this.videoLength = avatarCard.duration;
        this.isCyclePlay = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The play-state fields lastStartShowTime and lastStateChanged are written too, so a
        // restored instance keeps them. The order here must match the Parcel constructor exactly.
        dest.writeLong(this.lastStartShowTime);
        dest.writeInt(this.lastStateChanged);
        dest.writeInt(this.playValidTime);
        dest.writeInt(this.isAutoPlay);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoLocalPath);
        dest.writeSerializable(this.coverImageInfo);
        dest.writeLong(this.videoLength);
        dest.writeString(this.videoDesc);
        dest.writeString(this.toDetailUrl);
        // null is written as -1; otherwise the enum's ordinal is written, the same scheme
        // AdCardNativeInfo uses.
        dest.writeInt(this.skipType == null ? -1 : this.skipType.ordinal());
        dest.writeString(this.showParams);
        dest.writeString(this.clickParams);
        dest.writeString(this.showStaticsUrl);
        dest.writeString(this.clickStaticsUrl);
        dest.writeByte(this.isCyclePlay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoRotate ? (byte) 1 : (byte) 0);
    }

    protected AdVideoPlayerParam(Parcel in) {
        lastStateChanged = 0;
        this.lastStartShowTime = in.readLong();
        this.lastStateChanged = in.readInt();
        this.playValidTime = in.readInt();
        this.isAutoPlay = in.readInt();
        this.videoUrl = in.readString();
        this.videoLocalPath = in.readString();
        this.coverImageInfo = (AdImageInfo) in.readSerializable();
        this.videoLength = in.readLong();
        this.videoDesc = in.readString();
        this.toDetailUrl = in.readString();
        int tmpSkipType = in.readInt();
        // Reverses the -1/ordinal scheme. An ordinal out of range for MojiAdSkipType.values()
        // throws here.
        this.skipType = tmpSkipType == -1 ? null : MojiAdSkipType.values()[tmpSkipType];
        this.showParams = in.readString();
        this.clickParams = in.readString();
        this.showStaticsUrl = in.readString();
        this.clickStaticsUrl = in.readString();
        this.isCyclePlay = in.readByte() != 0;
        this.autoRotate = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AdVideoPlayerParam> CREATOR = new Parcelable.Creator<AdVideoPlayerParam>() {
        @Override
        public AdVideoPlayerParam createFromParcel(Parcel source) {
            return new AdVideoPlayerParam(source);
        }

        @Override
        public AdVideoPlayerParam[] newArray(int size) {
            return new AdVideoPlayerParam[size];
        }
    };
}
