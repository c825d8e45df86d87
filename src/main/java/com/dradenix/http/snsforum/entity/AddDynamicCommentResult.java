/*
 * Response for adding a dynamic comment, holding one DynamicComment field and one
 * DynamicReplyComment field.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class AddDynamicCommentResult extends MJBaseRespRc {

	public DynamicComment back_group_comment_bean;
	public DynamicReplyComment back_group_comment_reply_bean;

}
