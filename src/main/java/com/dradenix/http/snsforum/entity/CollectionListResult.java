/*
 * Holds one page of collected pictures with owner info, plus a cursor and an int more-pages flag.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class CollectionListResult extends MJBaseRespRc {

	public String page_cursor;
	public int is_more;
	public ArrayList<CollectionItem> collection_list;

	/**
	 * A static nested class, so items can be created without an enclosing result, unlike the inner
	 * classes in the other results.
	 */
	public static class CollectionItem {
		public long id;
		public String url;
		public int width;
		public int height;
		public String face;
		public String nick;
		// 是否用户认证
		public int offical_type;
		// 用户信息
		public long sns_id;
		// 点击状态
		public boolean isCheck;
	}
}
