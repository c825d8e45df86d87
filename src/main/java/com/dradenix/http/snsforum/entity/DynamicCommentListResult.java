/*
 * Holds one page of dynamic comments with the total comment count and the cursor for the next
 * request.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class DynamicCommentListResult extends MJBaseRespRc {

	public String page_cursor;
	public int comment_number;
	public ArrayList<DynamicComment> comment_list;

}
