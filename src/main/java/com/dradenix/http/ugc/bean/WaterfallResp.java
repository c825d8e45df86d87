/*
 * Response extending MJBaseRespRc with a page of OnePicture items, activity text and times, and an
 * optional hot banner.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;
import java.util.List;

public class WaterfallResp extends MJBaseRespRc {
	public static class HotBanner {
		public String path;
		public String location;
		public String nick;
		public int praise_num;
		public String face;
		public boolean is_praise;
		public String id;
		public String sns_id;
	}

	/**
	 * Final and created empty, so it is never null.
	 */
	public final List<OnePicture> picture_list = new ArrayList<>();

	public String activity_describe;
	public String start_time;
	public String publish_nick;
	public String page_cursor;
	public String join_count;
	public String title;
	public boolean is_prized;
	public String create_time;
	public String water_mark;
	public String wap_url;
	public String back_url;
	public String photo_describe;
	public String left_day;

	/**
	 * Stays null until assigned, so readers must check it before use.
	 */
	public HotBanner hot_banner;
}
