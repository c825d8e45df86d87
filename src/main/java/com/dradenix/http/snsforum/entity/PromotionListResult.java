/*
 * One page of promotions with a cursor and a has_more flag; each Promotion carries an image with
 * its size, a start and end time, counts, a native flag, praise state and a title.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class PromotionListResult extends MJBaseRespRc {
    public String page_cursor;
    public boolean has_more;
    public List<Promotion> activity_list;

    public class Promotion {
        public long id;
        public String path;
        public int width;
        public int height;
        public long start_time;
        public long end_time;
        public long num;
        public boolean is_native;
        public int part_num;
        public boolean is_praise;
        public String title;
    }
}
