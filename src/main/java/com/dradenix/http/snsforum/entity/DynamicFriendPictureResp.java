/*
 * Holds one page of picture items, each carrying its author's face, nick and id, a location,
 * praise state and count, plus the paging cursor and flag.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class DynamicFriendPictureResp extends MJBaseRespRc {
	public String page_cursor;
	public int is_more;
	public ArrayList<DynamicFriendPictureItem> picture_list;

	/**
	 * A non-static inner class, so each item holds a reference to its enclosing response.
	 */
	public class DynamicFriendPictureItem {
		public long id;
		public String path;
		public int width;
		public int height;
		public int offical_type;
		public String location;
		public int praise_num;
		public String face;
		public long create_time;
		public String nick;
		public boolean is_praise;
		public long snsId;
	}
}
