/*
 * Parcelable record of one skin's shop metadata, filled by SkinPullParser from XML or a saved text
 * file and sent through a Parcel. Most values are Strings, including counts, sizes and image
 * dimensions; price, download flag, author id and author type are numeric. writeToParcel and
 * CREATOR must list fields in exactly the same order and types, because a Parcel stores values by
 * position with no names.
 */
package com.dradenix.skinshop.entiy;

import android.os.Parcel;
import android.os.Parcelable;

public class SkinSDInfo implements Parcelable {
    /**
     * Fields initialised to "" return "" from their getters until set, while the other String
     * fields start as null.
     */
    private String name = "";
    private String author = "";
    /**
     * 皮肤的下载次数
     */
    private String downNumber = "";
    /**
     * 皮肤的图片地址
     */
    private String skinIconAddress;
    /**
     * 皮肤的资源文件地址
     */
    private String skinZipAddress;

    /**
     * 皮肤的apk文件地址
     */
    private String skinApkAddress;

    private String rating = "";
    /**
     * Skin identifier as text, taken from the SkinId element or from the first line of a saved
     * info file.
     */
    private String id;

    /**
     * 皮肤的预览图URL
     */
    private String skinImage1;
    /**
     * The second and third preview URLs; every preview's width and height are kept as the raw
     * attribute strings from the XML.
     */
    private String skinImage2;
    private String skinImage3;
    private String skinImage1_Width;
    private String skinImage2_Width;
    private String skinImage3_Width;
    private String skinImage1_Height;
    private String skinImage2_Height;
    private String skinImage3_Height;

    /**
     * 皮肤的图标（4x1）
     */
    private String skinIcon4x1path;
    /**
     * 皮肤的图标（4x2）
     */
    private String skinIcon4x2path;
    /**
     * 皮肤的图标（4x3）
     */
    private String skinIcon4x3path;

    private String publishTime = "";
    private String timestamp = "";
    private String skinSize = "";
    private String skinDetailInfo;
    private String description = "";

    /**
     * 皮肤突包路径
     */
    private String directory = "";

    /**
     * 付费皮肤的标记
     */
    private String payType;

    /**
     * 版本
     */
    private float skinVerson = 2.0f;

    /**
     * Default 5.0 remains when the XML has no SkinEnginVersion element or its text is not a valid
     * float.
     */
    private float skinEnginVersion = 5.0f;

    /**
     * 评论数目
     */
    private String commentsNum;

    private String imageUrl;
    private String comments;
    private String nickName;
    private String userId;
    private String ip;
    private String address;
    /**
     * Filled by setStatusNum and setStatusMsg from the first and second attributes of a status
     * element, and carried across the parcel like the other strings.
     */
    private String backStatusNum;
    private String backStatusMsg;
    private String snsID;


    /**
     * Stays "" unless the SkinShowType element or the seventh line of a saved info file sets it.
     */
    private String showType = "";
    /**
     * Raw text of the SkinResolution element, stored only when that text is non-null.
     */
    private String skinResolution;

    /**
     * 皮肤显示类型
     */
    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }


    public void setSkinResolution(String skinResolution) {
        this.skinResolution = skinResolution;
    }

    /**
     * 作用：判断是否相等
     */
    @Override
    public boolean equals(Object o) {
        // null or any other type is unequal because instanceof is false. Two skins with different
        // ids but the same comments text count as equal, so a HashSet keeps only one of them.
        if (o instanceof SkinSDInfo) {
            SkinSDInfo tmp = (SkinSDInfo) o;
            // Compares only the comments field; without comments an object equals only itself.
            // hashCode follows the same rule.
            return comments == null ? this == tmp : comments.equals(tmp.getComments());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return comments == null ? super.hashCode() : comments.hashCode();
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getSkinIconAddress() {
        return skinIconAddress;
    }

    public String getRating() {
        return rating;
    }

    public String getId() {
        return id;
    }

    public String getSkinImage1() {
        return skinImage1;
    }

    public String getSkinImage2() {
        return skinImage2;
    }

    public String getSkinImage3() {
        return skinImage3;
    }

    public String getSkinIcon4x1path() {
        return skinIcon4x1path;
    }

    public String getSkinIcon4x2path() {
        return skinIcon4x2path;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getSkinSize() {
        return skinSize;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDownNumber(String downNumber) {
        this.downNumber = downNumber;
    }

    public void setSkinIconAddress(String skinIconAddress) {
        this.skinIconAddress = skinIconAddress;
    }

    public void setSkinZipAddress(String skinZipAddress) {
        this.skinZipAddress = skinZipAddress;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSkinImage1(String skinImage1) {
        this.skinImage1 = skinImage1;
    }

    public void setSkinImage2(String skinImage2) {
        this.skinImage2 = skinImage2;
    }

    public void setSkinImage3(String skinImage3) {
        this.skinImage3 = skinImage3;
    }

    public void setSkinIcon4x1path(String skinIcon4x1path) {
        this.skinIcon4x1path = skinIcon4x1path;
    }

    public void setSkinIcon4x2path(String skinIcon4x2path) {
        this.skinIcon4x2path = skinIcon4x2path;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setSkinSize(String skinSize) {
        this.skinSize = skinSize;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getCommentsNum() {
        return commentsNum;
    }

    public void setCommentsNum(String commentsNum) {
        this.commentsNum = commentsNum;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStatusNum(String backStatusNum) {
        this.backStatusNum = backStatusNum;
    }

    public void setStatusMsg(String backStatusMsg) {
        this.backStatusMsg = backStatusMsg;
    }

    public String getSnsID() {
        return snsID;
    }

    public void setSnsID(String snsID) {
        this.snsID = snsID;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 作用：描述内容信息
     */
    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * 作用：写到包裹
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This sequence is the wire format and createFromParcel reads the same sequence, so a new
        // field needs its write and its read at the same position in both.
        parcel.writeString(name);
        parcel.writeString(author);
        parcel.writeString(downNumber);
        parcel.writeString(skinIconAddress);
        parcel.writeString(skinZipAddress);
        parcel.writeString(skinApkAddress);
        parcel.writeString(rating);
        parcel.writeString(id);
        parcel.writeString(skinIcon4x1path);
        parcel.writeString(skinIcon4x2path);
        parcel.writeString(skinIcon4x3path);
        parcel.writeString(publishTime);
        parcel.writeString(skinSize);
        parcel.writeString(skinDetailInfo);
        parcel.writeString(payType);
        // The engine version goes across together with skinVerson, timestamp, description,
        // directory, nickName, snsID and commentsNum.
        parcel.writeFloat(skinEnginVersion);
        parcel.writeFloat(skinVerson);
        parcel.writeString(timestamp);
        parcel.writeString(description);
        parcel.writeString(directory);
        parcel.writeString(nickName);
        parcel.writeString(snsID);
        parcel.writeString(commentsNum);

        parcel.writeString(imageUrl);
        parcel.writeString(comments);
        parcel.writeString(userId);
        parcel.writeString(ip);
        parcel.writeString(address);
        parcel.writeString(backStatusNum);
        parcel.writeString(backStatusMsg);

        parcel.writeString(showType);
        parcel.writeString(skinResolution);

        parcel.writeString(skinImage1);
        parcel.writeString(skinImage2);
        parcel.writeString(skinImage3);
        parcel.writeString(skinImage1_Width);
        parcel.writeString(skinImage2_Width);
        parcel.writeString(skinImage3_Width);
        parcel.writeString(skinImage1_Height);
        parcel.writeString(skinImage2_Height);
        parcel.writeString(skinImage3_Height);

        parcel.writeString(skinIconWidth);
        parcel.writeString(skinIconHeight);

        // isDownLoading goes as a 32-bit int; reading it with a different width would shift every
        // value after it.
        parcel.writeInt(isDownLoading);


        parcel.writeString(dirPathName);

        parcel.writeString(commentId);
        // payType is written a second time here to match the second payType read in
        // createFromParcel; removing only one of the pair would misalign price and both author
        // longs.
        parcel.writeString(payType);

        parcel.writeInt(price);

        // authorId and authorType are 64-bit longs, read back with readLong in this order.
        parcel.writeLong(authorId);
        parcel.writeLong(authorType);
    }

    /**
     * CREATOR is the static field the Parcelable contract looks up by name to rebuild instances.
     */
    public static final Parcelable.Creator<SkinSDInfo> CREATOR = new Parcelable.Creator<SkinSDInfo>() {
        @Override
        public SkinSDInfo createFromParcel(Parcel parcel) {
            // Starts from the default constructor, then overwrites every field with the parcelled
            // value, so a string written as null comes back null even where the field default is
            // "".
            SkinSDInfo info = new SkinSDInfo();
            info.name = parcel.readString();
            info.author = parcel.readString();
            info.downNumber = parcel.readString();
            info.skinIconAddress = parcel.readString();
            info.skinZipAddress = parcel.readString();
            info.skinApkAddress = parcel.readString();
            info.rating = parcel.readString();
            info.id = parcel.readString();
            info.skinIcon4x1path = parcel.readString();
            info.skinIcon4x2path = parcel.readString();
            info.setSkinIcon4x3path(parcel.readString());
            info.publishTime = parcel.readString();
            info.skinSize = parcel.readString();
            info.skinDetailInfo = parcel.readString();
            info.payType = parcel.readString();
            // Floats come back in write order, engine version first and skinVerson second.
            info.skinEnginVersion = parcel.readFloat();
            info.skinVerson = parcel.readFloat();
            info.timestamp = parcel.readString();
            info.description = parcel.readString();
            info.directory = parcel.readString();
            info.nickName = parcel.readString();
            info.snsID = parcel.readString();
            info.commentsNum = parcel.readString();

            info.imageUrl = parcel.readString();
            info.comments = parcel.readString();
            info.userId = parcel.readString();
            info.ip = parcel.readString();
            info.address = parcel.readString();
            info.backStatusNum = parcel.readString();
            info.backStatusMsg = parcel.readString();

            info.showType = parcel.readString();
            info.skinResolution = parcel.readString();


            info.skinImage1 = parcel.readString();
            info.skinImage2 = parcel.readString();
            info.skinImage3 = parcel.readString();
            info.skinImage1_Width = parcel.readString();
            info.skinImage2_Width = parcel.readString();
            info.skinImage3_Width = parcel.readString();
            info.skinImage1_Height = parcel.readString();
            info.skinImage2_Height = parcel.readString();
            info.skinImage3_Height = parcel.readString();

            info.skinIconWidth = parcel.readString();
            info.skinIconHeight = parcel.readString();

            info.isDownLoading = parcel.readInt();

            info.dirPathName = parcel.readString();

            info.commentId = parcel.readString();
            // Second payType read; it gets the same value as the first, because writeToParcel
            // wrote payType twice.
            info.payType = parcel.readString();

            info.price = parcel.readInt();

            info.authorId = parcel.readLong();
            info.authorType = parcel.readLong();
            return info;
        }

        @Override
        public SkinSDInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            return new SkinSDInfo[size];
        }
    };

    public void setSkinVerson(float skinVerson) {
        this.skinVerson = skinVerson;
    }

    public String getSkinApkAddress() {
        return skinApkAddress;
    }

    public void setSkinApkAddress(String skinApkAddress) {
        this.skinApkAddress = skinApkAddress;
    }

    public void setSkinIcon4x3path(String skinIcon4x3path) {
        this.skinIcon4x3path = skinIcon4x3path;
    }

    public void setSkinDetailInfo(String skinInfo) {
        this.skinDetailInfo = skinInfo;
    }

    public String getSkinDetailInfo() {
        return skinDetailInfo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public float getSkinEnginVersion() {
        return skinEnginVersion;
    }

    public void setSkinEnginVersion(float skinEnginVersion) {
        this.skinEnginVersion = skinEnginVersion;
    }

    public String getSkinImage1_Width() {
        return skinImage1_Width;
    }

    public void setSkinImage1_Width(String skinImage1_Width) {
        this.skinImage1_Width = skinImage1_Width;
    }

    public String getSkinImage2_Width() {
        return skinImage2_Width;
    }

    public void setSkinImage2_Width(String skinImage2_Width) {
        this.skinImage2_Width = skinImage2_Width;
    }

    public String getSkinImage3_Width() {
        return skinImage3_Width;
    }

    public void setSkinImage3_Width(String skinImage3_Width) {
        this.skinImage3_Width = skinImage3_Width;
    }

    public String getSkinImage1_Height() {
        return skinImage1_Height;
    }

    public void setSkinImage1_Height(String skinImage1_Height) {
        this.skinImage1_Height = skinImage1_Height;
    }

    public String getSkinImage2_Height() {
        return skinImage2_Height;
    }

    public void setSkinImage2_Height(String skinImage2_Height) {
        this.skinImage2_Height = skinImage2_Height;
    }

    public String getSkinImage3_Height() {
        return skinImage3_Height;
    }

    public void setSkinImage3_Height(String skinImage3_Height) {
        this.skinImage3_Height = skinImage3_Height;
    }

    public String getSkinIconWidth() {
        return skinIconWidth;
    }

    public void setSkinIconWidth(String skinIconWidth) {
        this.skinIconWidth = skinIconWidth;
    }

    public String getSkinIconHeight() {
        return skinIconHeight;
    }

    public void setSkinIconHeight(String skinIconHeight) {
        this.skinIconHeight = skinIconHeight;
    }

    /**
     * Icon dimensions from the width and height attributes of SkinIconAddress, kept as text; they
     * are parcelled right after the preview image sizes.
     */
    private String skinIconWidth;
    private String skinIconHeight;

    /**
     * Download flag kept as an int and parcelled with writeInt and readInt.
     */
    private int isDownLoading;

    public int getIsDownLoading() {
        return isDownLoading;
    }

    public void setIsDownLoading(int isDownLoading) {
        this.isDownLoading = isDownLoading;
    }


    private String dirPathName;


    public String getDirPathName() {
        return dirPathName;
    }

    public void setDirPathName(String dirPathName) {
        this.dirPathName = dirPathName;
    }

    /**
     * Comment id carried through the parcel between dirPathName and the second payType.
     */
    private String commentId;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    /**
     * 价格
     */
    private int price;

    /**
     * Set from AuthorId text by Long.parseLong; stays 0 when the element is absent or its text
     * does not parse.
     */
    private long authorId;

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public long getAuthorType() {
        return authorType;
    }

    public void setAuthorType(long authorType) {
        this.authorType = authorType;
    }

    /**
     * Set from AuthorType text by Long.parseLong, with the same 0 default as authorId.
     */
    private long authorType;

    public int getPrice() {
        return price;
    }

    /**
     * Receives the parser's value after division by 100, so XML text "1990" arrives here as 19.
     */
    public void setPrice(int price) {
        this.price = price;
    }
}
