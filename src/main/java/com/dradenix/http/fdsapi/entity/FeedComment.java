/*
 * Holds one page of comments on a feed, with totals, the praise state and a cursor for the next
 * page. Each Comment and its nested ReplyComment fill the accessor overrides of
 * LiveViewCommentImpl from their own fields, so code typed against that class can read both levels
 * the same way. A Comment keeps an expand flag as instance state, set through setExpandMoreComment
 * and read through getExpandMoreComment.
 */
package com.dradenix.http.fdsapi.entity;

import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;
import java.util.List;

public class FeedComment extends MJBaseRespRc {
	public int comment_number;
	public String page_cursor;
	public int praise_number;
	public boolean is_praised;
	/**
	 * Starts as an empty list rather than null, so iterating it is valid even when no comments
	 * were filled in.
	 */
	public ArrayList<Comment> comment_list = new ArrayList<Comment>();

	/**
	 * Inner (non-static) class, so creating one in code needs an enclosing FeedComment instance.
	 * The type argument ties its reply list to ReplyComment.
	 */
	public class Comment extends LiveViewCommentImpl<Comment.ReplyComment> {
		public long comment_id;
		public String nick;
		public String face;// 头像url
		public String city_name;
		public String comment; // 我的评论内容
		public String to_nick;
		public long to_createTime;
		public String to_comment; // 回复的第三个人评论内容
		public long sns_id;
		public long create_time;
		/**
		 * Has no initializer, so getReplyCommentList returns null until this is assigned.
		 */
		public List<ReplyComment> reply_comment_list;
		public boolean is_del;
		public int praise_count;
		public long feed_id;
		/**
		 * Private, so it is read and written only through the expand-flag overrides below.
		 */
		private boolean is_expand;
		public ArrayList<Pictrue> picture_list;

		/**
		 * Nested one level deeper, so an instance needs an enclosing Comment. It extends
		 * LiveViewCommentImpl without a type argument.
		 */
		public class ReplyComment extends LiveViewCommentImpl {
			private long id;
			public long feed_id;
			public String nick;
			public String city_name;
			public String to_nick;
			public String comment;
			public long comment_id;
			public String to_comment;
			public long sns_id;
			public long create_time;
			public List<ReplyComment> reply_comment_list;
			public long source_id;
			public boolean is_del;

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
			public String getLocation() {
				return city_name;
			}

			@Override
			public String getNick() {
				return nick;
			}

			/**
			 * Returns the private id field, not comment_id, which getCommentId returns instead.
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
			public long getSnsId() {
				return sns_id;
			}

			@Override
			public String getFace() {
				return null;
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
			public long getReplyedCommentId() {
				return 0;
			}

			@Override
			public long getToSnsId() {
				return 0;
			}
		}

		@Override
		public long getCommentId() {
			return this.comment_id;
		}

		@Override
		public String getNick() {
			return this.nick;
		}

		@Override
		public String getLocation() {
			return this.city_name;
		}

		@Override
		public String getComment() {
			return comment;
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
		public long getCreateTime() {
			return create_time;
		}

		@Override
		public boolean getExpandMoreComment() {
			return this.is_expand;
		}

		/**
		 * Stores the flag, so the next getExpandMoreComment call returns it. Until then the flag
		 * is false by default.
		 */
		@Override
		public void setExpandMoreComment(boolean is) {
			this.is_expand = is;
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
		public long getReplyedCommentId() {
			return 0;
		}

		@Override
		public String getReplyedNick() {
			return null;
		}

		@Override
		public long getToSnsId() {
			return 0;
		}


		/**
		 * Inner class of Comment, so each picture entry is bound to an enclosing Comment instance.
		 */
		public class Pictrue {
			public String pictureIndex;
			public String pictureUrl;
			public String full_pictureUrl;
			public int pictureWidth;
			public int pictureHeight;
			public int pictureType;

		}

	}
}
