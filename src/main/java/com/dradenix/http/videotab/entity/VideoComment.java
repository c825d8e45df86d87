/*
 * Holds a video comment as decoded fields and exposes them through the LiveViewCommentImpl
 * getters, typed to VideoReplyComment replies. Replies live in reply_comment_list, which
 * addReplyComment creates on first use. The reply-only getters return 0 or null for this type.
 * expandMoreComment is a flag that only the getter and setter here read and write. Equality rests
 * on comment_id alone.
 */
package com.dradenix.http.videotab.entity;

import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.http.snsforum.entity.PictureReplyComment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoComment extends LiveViewCommentImpl<VideoReplyComment> implements Serializable {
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
	public int praise_num;
	public boolean is_praise;
	public boolean expandMoreComment;
	public ArrayList<VideoReplyComment> reply_comment_list;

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

	public String getOffical_title() {
		return offical_title;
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
	public int getCommentPtaiseNum() {
		return praise_num;
	}

	@Override
	public boolean getCommentPraised() {
		return is_praise;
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
		return expandMoreComment;
	}

	@Override
	public void setExpandMoreComment(boolean expandMoreComment) {
		this.expandMoreComment = expandMoreComment;
	}

	public void addReplyComment(final VideoReplyComment replyComment) {
		// A null reply is ignored. The list is created lazily, so it stays null until a reply is
		// added or decoded.
		if (replyComment == null) return;
		if (reply_comment_list == null) {
			reply_comment_list = new ArrayList<VideoReplyComment>();
		}
		reply_comment_list.add(replyComment);
	}

	@Override
	public List<VideoReplyComment> getReplyCommentList() {
		return reply_comment_list;
	}

	@Override
	public long getReplyCommentId() {
		return 0;
	}

	@Override
	public long getReplyedCommentId() {
		return 0;
	}

	@Override
	public String getReplyedNick() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o == this) return true;
		// Two comments with the same comment_id are equal even if their text or praise counts
		// differ. The subtraction is zero only when the two ids match.
		return (o instanceof VideoComment) && (((VideoComment) o).comment_id - comment_id) == 0 ? true : false;
	}
}
