/*
 * Response extending MJBaseRespRc with a page cursor and a list of photographer entries.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class RankDetailResp extends MJBaseRespRc {
    public static class PhotoGrapher {
        public String back_ground_url;
        public String priase_num;
        public String sns_id;
        /**
         * Width and height are Strings here, unlike the int sizes in other records.
         */
        public String width;
        public String pic_num;
        public String user_id;
        public int rank; // 我的排名用到
        public String height;
        public String face_url;
        public String nick_name;
        public boolean is_attention;
    }

    public String page_cursor;
    /**
     * Final and created empty, so callers can iterate it without a null check.
     */
    public final ArrayList<PhotoGrapher> photographer_list = new ArrayList<>();
}
