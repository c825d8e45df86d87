/*
 * Maps two response shapes into one class: personal_picture_list groups pictures by year and month
 * with a count, while picture_list is a flat page; a response may fill either. PicItem adapts each
 * picture to IPictureImpl through id(), url(), width() and height(), and also carries flags the
 * screens set themselves.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's pictures grouped by month, or one month's pictures, with paging.
 */
public class UserPhotoListResult extends MJBaseRespRc {
    public ArrayList<PerMonthItem> personal_picture_list;
    public ArrayList<PicItem> picture_list;
    public boolean has_more;
    public String page_cursor;

    public static class PerMonthItem implements Serializable {
        public String year;
        public String month;
        public int count;
        public ArrayList<PicItem> picture_list;
    }

    public static class PicItem extends IPictureImpl implements Serializable {
        public long picture_id;
        public String picture_url;
        public int width;
        public int height;
        public long create_time;
        public boolean is_hot;
        /** Local state: a date header row, checked in edit mode, deleted. */
        public boolean isLocal;
        /**
         * Set by the list screens, never by the server response.
         */
        public boolean isCheck;
        public boolean isDel;

        @Override
        public long id() {
            return picture_id;
        }

        /**
         * Returns picture_url, so code written against IPictureImpl reads the server address
         * without knowing this class.
         */
        @Override
        public String url() {
            return picture_url;
        }

        @Override
        public int width() {
            return width;
        }

        @Override
        public int height() {
            return height;
        }
    }
}
