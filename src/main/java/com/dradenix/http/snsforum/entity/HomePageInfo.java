/*
 * Response model for a home page that combines many independently optional lists (modules,
 * banners, grouped picture blocks, rankings, cities, videos, nearby pictures) with background
 * urls, plus page_cursor and pcount for paging. Category adapts a grouped block to the
 * ITextPicture picture contract, taking its image url and size from the first picture in its list,
 * and can travel in a Parcel. Banner adapts a banner entry to IBanner. Module and BottomData are
 * plain field holders with no behaviour.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

/**
 * 主页信息
 */
public class HomePageInfo extends MJBaseRespRc {

    /**
     * 自带广告业务
     * 模块列表
     */
    public List<Module> module_list;

    /**
     * 自带广告业务
     * 横幅图片
     */
    public List<Banner> banner_list;

    /**
     * 自带广告业务
     * 分组列表
     */
    public List<Category> block_list;

    /**
     * 摄影排行榜
     */
    public List<Rank> popular_list;

    /**
     * 官方认证名人堂
     */
    public List<Rank> offical_list;

    /**
     * 新秀推荐列表
     */
    public List<RankNew> new_list;

    /**
     * 荣誉列表
     */
    public List<Rank> certification_list;

    /**
     * 优秀城市列表
     */
    public List<City> city_list;

    /**
     * 美图推荐
     */
    public List<WaterFallPicture> world_picture_list;

    /**
     * 搜索背景图
     */
    public String search_background_url;

    /**
     * 规则h5
     */
    public String rule_h5;

    /**
     * 附近h5
     */
    public String nearby_h5_url;

    public String camera_promote_text;

    public String camera_promote_picture;

    public List<BottomData> bottom_list;

    public List<String> face_list;

    public int msg_type;

    public List<WaterFallPicture> nearby_list;

    /**
     * Kept as an opaque string; nothing in this class reads or builds it.
     */
    public String page_cursor;

    /**
     * 0表示没有更多
     */
    public int pcount;

    /**
     * 是否显示模块 0 or 1
     */
    public int show_type;

    /**
     * 摄影首页轮播图背景图
     */
    public String banner_background_url;

    /**
     * 摄影首页模块列表背景图
     */
    public String module_background_url;

    /**
     * 底部link
     */
    public static class BottomData implements Serializable {
        public String title;
        public String h5_url;
        public String url;
    }

    /**
     * 摄影动态底部模块小视频
     */
    public List<HomeVideo> video_list;

    /**
     * 摄影相机底部模块条目
     */
    public String camera_icon_url;
    public List<HomeCityRank> city_rank_list;

    /**
     * 自带广告业务需要
     * 模块
     */
    public class Module implements Serializable {
        public String title;
        public long id;
        public int position;
        public String url;
        public int is_h5;
        public String path;
        public String native_param;
        public String width;
        public int height;
        public String text_color;
        public String corner_title;
        /**
         * Starts false; nothing in this class sets it.
         */
        public boolean isAd = false;
    }

    /**
     * 自带广告业务需要
     * 分组
     */
    public static class Category extends ITextPicture {
        public long id;
        public String name;
        public List<Picture> picture_list;
        /**
         * Starts false; it is written to the Parcel as int 1 or 0 and reads back as true only for
         * 1.
         */
        public boolean isAd = false;

        @Override
        public long id() {
            return id;
        }

        @Override
        public int type() {
            // Fixed at 0, the group-picture kind in ITextPicture's type list.
            return 0;
        }

        @Override
        public String title() {
            return name;
        }

        @Override
        public String titleSecond() {
            // Empty strings rather than null here and in remark(), so callers get no subtitle or
            // remark without a null check.
            return "";
        }

        @Override
        public String remark() {
            return "";
        }

        @Override
        public String url() {
            // Uses the first picture's path field directly, not Picture.url(), so picture_url is
            // ignored; a list whose first item has path "a.jpg" gives "a.jpg", a null or empty
            // list gives "", and a first item with no path gives null.
            return picture_list != null && picture_list.size() > 0 ? picture_list.get(0).path : "";
        }

        @Override
        public int width() {
            // Width of the first picture, or 0 when the list is null or empty; height() follows
            // the same rule.
            return picture_list != null && picture_list.size() > 0 ? picture_list.get(0).width : 0;
        }

        @Override
        public int height() {
            return picture_list != null && picture_list.size() > 0 ? picture_list.get(0).height : 0;
        }

        @Override
        public String getNick() {
            // Always null for a block, and showWatermark() is always false.
            return null;
        }

        @Override
        public boolean showWatermark() {
            return false;
        }

        @Override
        public boolean isAd() {
            return isAd;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here (id, name, picture list, ad flag) must match the Category(Parcel)
         * constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            // Each Picture is written through its own writeToParcel, so Picture's field order must
            // stay stable too; a null list is written as a -1 count and read back as null.
            dest.writeTypedList(picture_list);
            dest.writeInt(isAd ? 1 : 0);
        }

        protected Category(Parcel in) {
            id = in.readLong();
            name = in.readString();
            // Rebuilds each element through Picture.CREATOR.
            picture_list = in.createTypedArrayList(Picture.CREATOR);
            isAd = in.readInt() == 1;
        }

        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };
    }


    /**
     * Maps banner fields onto IBanner: path is the image, h5_url the jump link, tag_name the tag,
     * native_param the native parameter.
     */
    public class Banner implements IBanner, Serializable {
        public long id;
        public String title;
        public String native_param;
        public String tag_name;
        public String h5_url;
        public int type;
        public String path;
        public String width;
        public int height;
        /**
         * Starts false and is returned as-is by isAd().
         */
        public boolean isAd = false;
        public long block_id;
        public int participation_num;

        @Override
        public String getImageUrl() {
            return path;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public boolean isPromotion() {
            // True only when native_param is non-empty and contains the substring "l6"; a null or
            // empty value returns false before contains is called, so no NullPointerException.
            return !TextUtils.isEmpty(native_param) && native_param.contains("l6");
        }

        @Override
        public boolean isAd() {
            return isAd;
        }

        @Override
        public boolean isH5() {
            // Only type 1 counts as H5; any other value, including the default 0, does not.
            return type == 1;
        }

        @Override
        public int width() {
            // Returns 0 regardless of the width string and height int fields; height() does the
            // same.
            return 0;
        }

        @Override
        public int height() {
            return 0;
        }

        @Override
        public String getTag() {
            return tag_name;
        }

        @Override
        public String getNativeParam() {
            return native_param;
        }

        @Override
        public String getJumpUrl() {
            return h5_url;
        }

        @Override
        public int getParticipationNum() {
            return participation_num;
        }
    }
}
