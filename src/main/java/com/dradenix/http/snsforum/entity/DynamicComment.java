/*
 * Comment on a dynamic, adapted to the LiveViewCommentImpl getters and made parcelable so it can
 * be passed along with its replies. The reply-target getters return 0 or null, and the only setter
 * changes the expand flag. writeToParcel and the Parcel constructor must keep the same field order
 * and types.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.http.snsforum.LiveViewCommentImpl;

import java.util.ArrayList;
import java.util.List;

public class DynamicComment extends LiveViewCommentImpl<DynamicReplyComment> implements Parcelable {
	public long id;
	public long sns_id;
	public String nick;
	public String face;
	public String comment;
	public long create_time;
	public String location;
	public long dynamic_id;
	public ArrayList<DynamicReplyComment> reply_comment_list;
	public boolean expand;
	public long comment_id;
	public String sign;
	public String offical_title;
	public int offical_type;

	@Override
	public long getSnsId() {
		return sns_id;
	}

	@Override
	public String getNick() {
		return nick;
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
	public long getCommentId() {
		// Falls back to comment_id when id is 0: with id 0 and comment_id 55 it returns 55; with
		// id 12 it returns 12 whatever comment_id holds.
		return id == 0 ? comment_id : id;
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
	public List<DynamicReplyComment> getReplyCommentList() {
		return reply_comment_list;
	}

	public long getDynamicId() {
		return dynamic_id;
	}

	@Override
	public int getOfficialType() {
		return offical_type;
	}

	/**
	 * This type carries no reply target, so all four reply-target getters return 0 or null.
	 */
	@Override
	public long getToSnsId() {
		return 0;
	}

	@Override
	public String getReplyedNick() {
		return null;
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
	public boolean getExpandMoreComment() {
		return expand;
	}

	@Override
	public void setExpandMoreComment(boolean isExpand) {
		expand = isExpand;
	}

	public DynamicComment() {
	}

	public static final Parcelable.Creator<DynamicComment> CREATOR = new Parcelable.Creator<DynamicComment>() {
		@Override
		public DynamicComment createFromParcel(Parcel source) {
			return new DynamicComment(source);
		}

		@Override
		public DynamicComment[] newArray(int size) {
			return new DynamicComment[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeLong(this.sns_id);
		dest.writeString(this.nick);
		dest.writeString(this.face);
		dest.writeString(this.comment);
		dest.writeLong(this.create_time);
		dest.writeString(this.location);
		dest.writeLong(this.dynamic_id);
		// writeTypedList writes a null list as a count of -1, which createTypedArrayList reads
		// back as null, so a missing list stays null rather than becoming empty.
		dest.writeTypedList(this.reply_comment_list);
		// expand is stored as a single byte, and any non-zero byte reads back as true.
		dest.writeByte(expand ? (byte) 1 : (byte) 0);
		dest.writeLong(this.comment_id);
		dest.writeString(this.sign);
		dest.writeString(this.offical_title);
		dest.writeInt(this.offical_type);
	}

	/**
	 * Read order mirrors writeToParcel exactly, and DynamicReplyComment.CREATOR rebuilds each
	 * reply in the list.
	 */
	protected DynamicComment(Parcel in) {
		this.id = in.readLong();
		this.sns_id = in.readLong();
		this.nick = in.readString();
		this.face = in.readString();
		this.comment = in.readString();
		this.create_time = in.readLong();
		this.location = in.readString();
		this.dynamic_id = in.readLong();
		this.reply_comment_list = in.createTypedArrayList(DynamicReplyComment.CREATOR);
		this.expand = in.readByte() != 0;
		this.comment_id = in.readLong();
		this.sign = in.readString();
		this.offical_title = in.readString();
		this.offical_type = in.readInt();
	}
}
