/*
 * Describes a subject page: its name, description and picture, a list of Article items with their
 * Image entries, and an optional two-answer vote with icons, labels and per-answer counts.
 */
package com.dradenix.http.fdsapi.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedSubjectDetail extends MJBaseRespRc {
	public String name;
	public String sub_desc;
	public String picture_url;
	public int width;
	public int height;
	/**
	 * Has no initializer, so this is null until assigned.
	 */
	public ArrayList<Article> feed_list;
	public int is_comment;

    public boolean has_vote;
    public int voted_type;
    public int is_vote;
    public String vote_icon1;
    public String vote_icon2;
    public String vote_ans1;
    public String vote_ans2;
    public String vote_title;
    /**
     * Count for the first answer. ans2_stat holds the count for the second, matching vote_ans1 and
     * vote_ans2.
     */
    public int ans1_stat;
    public int ans2_stat;

    public int width_icon1;
    public int height_icon1;
    public int width_icon2;
    public int height_icon2;

	/**
	 * Inner (non-static) class, so each Article holds a reference to its enclosing
	 * FeedSubjectDetail.
	 */
	public class Article implements Serializable {

		public long feed_id;
		public String feed_title;
		public ArrayList<Image> image_info;
		public String tag_new;
		public String source;
		public String time;
		public int browse_number;
		public int comment_number;
		public long create_time;
		public String feed_expand;
		public String full_feed_url;
		//UGC视频
		public int show_type;
		public int video_h;
		public int video_w;
		public String rec_json;
	}

	public class Image implements Serializable {
		public String full_image_url;
		public int image_width;
		public int image_height;
	}
}
