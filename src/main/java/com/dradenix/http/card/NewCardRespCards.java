/*
 * Card description received from the server: classification, title, description, rating, effective
 * times, icon, label and text colours, button text, sort order, home/recommend/season flags, link
 * info and creation time. It also holds a list of NewCardData entries. It can move through Java
 * serialization or through an Android Parcel. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, and the nested list is written and rebuilt through NewCardData's
 * own Parcel code.
 */
package com.dradenix.http.card;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class NewCardRespCards implements Serializable, Parcelable {
    /**
     * 分类
     */
    public String classify;
    /**
     * 卡片标题
     */
    public String cardTitle;
    /**
     * 卡片描述
     */
    public String cardDesc;
    /**
     * 卡片评级
     */
    public int cardRate;
    /**
     * 生效时间
     */
    public String[] cardTime;
    /**
     * 列表icon
     */
    public String picUrl;
    /**
     * 主页label的文案
     */
    public String labelWords;
    /**
     * Label标签颜色
     */
    public String labelColor;
    /**
     * 主页文字颜色
     */
    public String wordsColor;
    /**
     * 主页按钮文案
     */
    public String buttonWords;
    /**
     * 排序
     */
    public int sort;
    /**
     * 是否首页展示卡片
     */
    public int isHome;
    /**
     * 是否推荐
     */
    public int isRecommend;
    /**
     * 分季展示
     */
    public int isSeason;
    public String linkParam;
    /**
     * 链接二级类型
     */
    public String linkSubType;
    /**
     * 链接类型
     */
    public String linkType;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 卡片数据
     */
    public List<NewCardData> cardData;


    /**
     * Parcelable needs this static CREATOR. It builds each instance through the protected Parcel
     * constructor.
     */
    public static final Creator<NewCardRespCards> CREATOR = new Creator<NewCardRespCards>() {
        @Override
        public NewCardRespCards createFromParcel(Parcel in) {
            return new NewCardRespCards(in);
        }

        @Override
        public NewCardRespCards[] newArray(int size) {
            return new NewCardRespCards[size];
        }
    };

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public NewCardRespCards() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nineteen values in a fixed order. The Parcel constructor reads them back in the same
     * sequence, so any change to the field list must be made on both sides at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.classify);
        dest.writeString(this.cardTitle);
        dest.writeString(this.cardDesc);
        dest.writeInt(this.cardRate);
        // A null array is written as length -1, and createStringArray turns that back into null.
        dest.writeStringArray(this.cardTime);
        dest.writeString(this.picUrl);
        dest.writeString(this.labelWords);
        dest.writeString(this.labelColor);
        dest.writeString(this.wordsColor);
        dest.writeString(this.buttonWords);
        dest.writeInt(this.sort);
        dest.writeInt(this.isHome);
        dest.writeInt(this.isRecommend);
        dest.writeInt(this.isSeason);
        dest.writeString(this.linkParam);
        dest.writeString(this.linkSubType);
        dest.writeString(this.linkType);
        dest.writeLong(this.createTime);
        // Writes the list size and then each NewCardData through its writeToParcel. A null list is
        // written as -1 and rebuilt as null.
        dest.writeTypedList(this.cardData);
    }

    /**
     * Mirrors writeToParcel step by step, and rebuilds cardData with NewCardData.CREATOR.
     */
    protected NewCardRespCards(Parcel in) {
        this.classify = in.readString();
        this.cardTitle = in.readString();
        this.cardDesc = in.readString();
        this.cardRate = in.readInt();
        this.cardTime = in.createStringArray();
        this.picUrl = in.readString();
        this.labelWords = in.readString();
        this.labelColor = in.readString();
        this.wordsColor = in.readString();
        this.buttonWords = in.readString();
        this.sort = in.readInt();
        this.isHome = in.readInt();
        this.isRecommend = in.readInt();
        this.isSeason = in.readInt();
        this.linkParam = in.readString();
        this.linkSubType = in.readString();
        this.linkType = in.readString();
        this.createTime = in.readLong();
        this.cardData = in.createTypedArrayList(NewCardData.CREATOR);
    }
}
