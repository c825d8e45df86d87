/*
 * Holds one reply under a video comment and maps its decoded fields onto the LiveViewCommentImpl
 * getters. getReplyCommentId returns id, getReplyedCommentId returns reply_id, and getToSnsId
 * returns to_sns_id. Replies do not nest here: the reply list is always null, and the expand flag
 * always reads false because its setter stores nothing.
 */
package com.dradenix.http.videotab.entity;

import com.dradenix.http.snsforum.LiveViewCommentImpl;

import java.io.Serializable;
import java.util.List;

/**
 * Extends the raw LiveViewCommentImpl, so getReplyCommentList returns a raw List.
 */
public class VideoReplyComment extends LiveViewCommentImpl implements Serializable {
	public long id;
	public long comment_id;
	public long sns_id;
	public String nick;
	public String sign;
	public String face;
	public String comment;
	public String location;
	public int offical_type;
	public String offical_title;
	public long create_time;
	public long reply_id;//被回复的评论的id
	public long to_sns_id;//被回复人的唯一标识,0表示回复的是主评论
	public String to_nick;//被回复人的昵称

	@Override
	public String getFace() {
		return face;
	}

	@Override
	public String getNick() {
		return nick;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public int getOfficialType() {
		return offical_type;
	}

	@Override
	public long getSnsId() {
		return sns_id;
	}

	@Override
	public long getCommentId() {
		return comment_id;
	}

	@Override
	public long getReplyCommentId() {
		return id;
	}

	@Override
	public long getReplyedCommentId() {
		return reply_id;
	}

	@Override
	public String getReplyedNick() {
		return to_nick;
	}

	@Override
	public long getToSnsId() {
		return to_sns_id;
	}

	@Override
	public long getCreateTime() {
		return create_time;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public boolean getExpandMoreComment() {
		return false;
	}

	@Override
	public void setExpandMoreComment(boolean expandMoreComment) {

	}

	@Override
	public List getReplyCommentList() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o == this) return true;
		// Equality uses the reply's own id, not comment_id, so two replies that share a comment_id
		// are unequal unless their ids match.
		return (o instanceof VideoReplyComment) && (((VideoReplyComment) o).id - id) == 0 ? true : false;
	}
}
