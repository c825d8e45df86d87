/*
 * One page of video comments, with the total comment_number, a boolean has_more flag and a
 * page_cursor string.
 */
package com.dradenix.http.videotab.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class VideoCommentResult extends MJBaseRespRc {
	public int comment_number;
	public boolean has_more;
	public String page_cursor;
	public List<VideoComment> comment_list;
}
