/*
 * Response extending MJBaseRespRc with a page cursor and a list of subjects, each with a title,
 * id, String size, creation time and banner URL.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class SubjectListResp extends MJBaseRespRc {
	public static class Subject {
		public String title;
		public String id;
		public String height;
		public String width;
		public String create_time;
		public String banner_url;
	}

	public final ArrayList<Subject> subject_list = new ArrayList<>();
	public String page_cursor;
}
