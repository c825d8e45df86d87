/*
 * A response holding one store app's detail under data, which callers read through the
 * AppDetailInfo getters. Each nested type also implements Serializable, because Java serialization
 * needs every object reachable from the root to be serializable.
 */
package com.dradenix.http.appmoji001.data;

import com.dradenix.requestcore.entity.MJBaseRespResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The detail of one app in the store: its texts, state and screenshots.
 */
public class AppDetailInfoResult extends MJBaseRespResult implements Serializable {
    public AppDetailInfo data;

    /**
     * Width and height come as strings, so parse them before using them for layout.
     */
    public static class AppDetailImage implements Serializable {
        public String url;
        public String width;
        public String height;
    }

    public static class AppDetailInfo implements Serializable {
        public String appid;
        public String name;
        public String icon;
        public String linkurl;
        public String description;
        /**
         * A float, so ratings can hold fractions such as 4.5.
         */
        public float stars;
        public String download;
        public String version;
        public int versioncode;
        public String pkgname;
        public String size;
        /**
         * The comment count is a string, not a number.
         */
        public String commentcount;
        public int softstate;
        public List<AppDetailImage> img;

        public String getAppid() {
            return appid;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public String getDescription() {
            return description;
        }

        public float getStars() {
            return stars;
        }

        public String getDownload() {
            return download;
        }

        public String getVersion() {
            return version;
        }

        public int getVersioncode() {
            return versioncode;
        }

        public String getPkgname() {
            return pkgname;
        }

        public String getSize() {
            return size;
        }

        public String getCommentcount() {
            return commentcount;
        }

        public int getSoftstate() {
            return softstate;
        }

        public List<AppDetailImage> getImg() {
            // Never returns null: when img is missing, a new empty list is returned without being
            // stored, so adding to it leaves img unchanged.
            return img == null ? new ArrayList<AppDetailImage>() : img;
        }
    }
}
