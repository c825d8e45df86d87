/*
 * Result of adding a comment, with one VideoComment field and one VideoReplyComment field for the
 * added entry.
 */
package com.dradenix.http.videotab.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class VideoAddCommentResult extends MJBaseRespRc {
	public VideoComment add_comment_bean;
	public VideoReplyComment add_reply_bean;
}
