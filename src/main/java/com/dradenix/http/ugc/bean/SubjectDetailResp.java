/*
 * Response extending MJBaseRespRc with a subject's pictures, praisers, counts, page cursor and
 * text.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;
import java.util.List;

public class SubjectDetailResp extends MJBaseRespRc {
	public final List<OnePicture> picture_list = new ArrayList<>();
	public final List<Praise> praise_list = new ArrayList<>();

	/**
	 * Boxed, so null marks a value that was never set, unlike a primitive 0.
	 */
	public Integer praise_count;
	public Boolean is_praise_subject;
	public Integer total_pic_num;
	public String page_cursor;
	public String id;
	public String back_url;
	public String title;
	public String content;
}
