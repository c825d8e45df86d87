/*
 * Holds one page of comments on a subject, with a total count and a cursor for the next page. Each
 * Comment and its nested ReplyComment map their fields onto the accessor overrides of
 * LiveViewCommentImpl, so both levels can be read through that type. A Comment stores its expand
 * flag in the public isExpand field, which the expand overrides read and write.
 */
package com.dradenix.http.fdsapi.entity;

import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;
import java.util.List;

public class SubjectComment extends MJBaseRespRc {
	public String page_cursor;
	public int comment_number;
	/**
	 * Starts as an empty list, so reading it needs no null check unless it is replaced.
	 */
	public ArrayList<Comment> comment_list = new ArrayList<Comment>();

	public class Comment extends LiveViewCommentImpl<Comment.ReplyComment> {
		public long comment_id;
		public String nick;
		public String face;
		public String city_name;
		public String comment;
		public boolean isExpand;// 当前是否展开子评论列表
		public long sns_id;
		public long create_time;
		/**
		 * Has no initializer, so getReplyCommentList returns null until this is set.
		 */
		public List<ReplyComment> reply_comment_list;
		public long subject_id;
		public long user_id;

		/**
		 * Inner class of Comment that extends LiveViewCommentImpl without a type argument. Its id
		 * and reply_id fields are returned by getReplyCommentId and getReplyedCommentId.
		 */
		public class ReplyComment extends LiveViewCommentImpl {
			public long id;
			public String nick;
			public String to_nick;
			public String comment;
			public long comment_id;
			public long sns_id;
			public long create_time;
			public String face;
			public String city_name;
			public long subject_id;
			public long reply_id;
			public int reply_number;

			@Override
			public String getComment() {
				return comment;
			}

			@Override
			public long getCommentId() {
				return comment_id;
			}

			@Override
			public long getCreateTime() {
				return create_time;
			}

			@Override
			public String getFace() {
				return face;
			}

			@Override
			public String getLocation() {
				return city_name;
			}

			@Override
			public String getNick() {
				return nick;
			}

			/**
			 * Returns id, while getCommentId returns comment_id instead.
			 */
			@Override
			public long getReplyCommentId() {
				return id;
			}

			@Override
			public String getReplyedNick() {
				return to_nick;
			}

			@Override
			public long getReplyedCommentId() {
				return reply_id;
			}

			@Override
			public long getSnsId() {
				return sns_id;
			}

			@Override
			public boolean getExpandMoreComment() {
				return false;
			}

			@Override
			public void setExpandMoreComment(boolean is) {

			}

			@Override
			public List getReplyCommentList() {
				return null;
			}

			@Override
			public int getOfficialType() {
				return 0;
			}

			@Override
			public long getToSnsId() {
				return 0;
			}

		}

		@Override
		public long getCommentId() {
			return comment_id;
		}

		@Override
		public String getNick() {
			return nick;
		}

		@Override
		public String getLocation() {
			return city_name;
		}

		@Override
		public List<ReplyComment> getReplyCommentList() {
			return reply_comment_list;
		}

		@Override
		public long getSnsId() {
			return sns_id;
		}

		@Override
		public String getFace() {

			return face;
		}

		@Override
		public String getComment() {
			return comment;
		}

		@Override
		public long getCreateTime() {
			return create_time;
		}

		@Override
		public boolean getExpandMoreComment() {
			return this.isExpand;
		}

		/**
		 * Writes the public isExpand field, so assigning isExpand directly has the same effect.
		 */
		@Override
		public void setExpandMoreComment(boolean is) {
			this.isExpand = is;
		}

		@Override
		public int getOfficialType() {
			return 0;
		}

		@Override
		public long getReplyCommentId() {
			return 0;
		}

		@Override
		public String getReplyedNick() {
			return null;
		}

		@Override
		public long getReplyedCommentId() {
			return 0;
		}

		@Override
		public long getToSnsId() {
			return 0;
		}

	}
}
