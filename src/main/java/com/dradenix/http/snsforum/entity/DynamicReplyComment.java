/*
 * Reply-comment record that serves its fields through the comment accessors of LiveViewCommentImpl
 * and can travel in a Parcel. writeToParcel and the Parcel constructor handle the same fourteen
 * fields in the same order, so the two must change together. It carries no nested replies: the
 * list accessor returns null and the expand flag stays false.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.http.snsforum.LiveViewCommentImpl;

import java.util.List;

public class DynamicReplyComment extends LiveViewCommentImpl implements Parcelable {
    public long id;
    public long comment_id;
    public long sns_id;
    public String nick;
    public String face;
    public long reply_id;
    public long to_sns_id;
    public String to_nick;
    public String comment;
    public long create_time;
    public String location;
    public String sign;
    public String offical_title;
    public int offical_type;


    /**
     * The only constructor shown, and it reads from a Parcel. It must read in exactly the order
     * writeToParcel writes; adding or moving a field on one side alone shifts every later read.
     */
    protected DynamicReplyComment(Parcel in) {
        id = in.readLong();
        comment_id = in.readLong();
        sns_id = in.readLong();
        nick = in.readString();
        face = in.readString();
        reply_id = in.readLong();
        to_sns_id = in.readLong();
        to_nick = in.readString();
        comment = in.readString();
        create_time = in.readLong();
        location = in.readString();
        sign = in.readString();
        offical_title = in.readString();
        offical_type = in.readInt();
    }

    public static final Creator<DynamicReplyComment> CREATOR = new Creator<DynamicReplyComment>() {
        @Override
        public DynamicReplyComment createFromParcel(Parcel in) {
            return new DynamicReplyComment(in);
        }

        @Override
        public DynamicReplyComment[] newArray(int size) {
            return new DynamicReplyComment[size];
        }
    };

    @Override
    public long getReplyedCommentId() {
        return reply_id;
    }

    @Override
    public long getToSnsId() {
        return to_sns_id;
    }

    @Override
    public String getReplyedNick() {
        return to_nick;
    }

    /**
     * Returns null, not an empty list, so callers must check before iterating.
     */
    @Override
    public List getReplyCommentList() {
        return null;
    }

    @Override
    public boolean getExpandMoreComment() {
        return false;
    }

    /**
     * Ignores the value, so getExpandMoreComment keeps returning false.
     */
    @Override
    public void setExpandMoreComment(boolean bool) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(comment_id);
        dest.writeLong(sns_id);
        dest.writeString(nick);
        dest.writeString(face);
        dest.writeLong(reply_id);
        dest.writeLong(to_sns_id);
        dest.writeString(to_nick);
        dest.writeString(comment);
        dest.writeLong(create_time);
        dest.writeString(location);
        dest.writeString(sign);
        dest.writeString(offical_title);
        dest.writeInt(offical_type);
    }

    @Override
    public long getCommentId() {
        return comment_id;
    }

    @Override
    public String getComment() {
        return comment;
    }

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
    public String getLocation() {
        return location;
    }

    @Override
    public int getOfficialType() {
        return offical_type;
    }

    @Override
    public long getCreateTime() {
        return create_time;
    }

    /**
     * Returns this record's own id, while getCommentId returns comment_id and getReplyedCommentId
     * returns reply_id.
     */
    @Override
    public long getReplyCommentId() {
        return id;
    }
}
