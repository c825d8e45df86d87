/*
 * Response listing nearby photos, each with a path, time, location, distance and size.
 */
package com.dradenix.http.snsforum.entity;

import android.net.Uri;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class NearByPhoto extends MJBaseRespRc {

    public List<ListBean> list;

    public static class ListBean {
        public String path;
        public long create_time;
        public String location;
        public int id;
        public int distance;
        public int width;
        public int height;

        /*添加地址扩展字段*/
        public Uri localPath;
        /**
         * Starts false; like localPath, which starts null, it is not set anywhere in this class.
         */
        public boolean isFromPhoto = false;

    }
}
