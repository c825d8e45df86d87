/*
 * Decodes one page of the video list and holds its entries as Parcelable VideoItem objects, so
 * they can travel in a Parcel, for example through an Intent extra or a Bundle. writeToParcel and
 * the Parcel constructor must handle every field in the same order and with the same types.
 * CREATOR is the static entry point Android uses to rebuild single items and arrays from a Parcel.
 */
package com.dradenix.http.videotab.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class VideoListResult extends MJBaseRespRc {
	public String page_cursor;
	/**
	 * has_more is an int here, while VideoCommentResult uses a boolean under the same name.
	 */
	public int has_more;
	public int show_at_button;
	public ArrayList<VideoItem> video_list;
	public int tab_flag;

	public static class VideoItem implements Parcelable {
		public long video_id;

		public boolean is_praise;
		public int type; // 0=视频  1=竞品
		public String schema_url;
		public String download_url;
		public String download_words;
		public String icon_url;
		public String auth_nick;

		//视频
		public int video_type;
		public int video_width;
		public int video_height;
		public int video_size;
		public String video_desc;
		public String video_h5_url; //视频正文
		public String video_total_time;
		public String video_create_time;

		//音乐
		public String music_h5_url;//音乐正文

		//图片
		public String cover_url; //视频封面
		public int cover_width;
		public int cover_height;

		//点赞评论
		public int praise_num;
		public int comment_num;//评论数


		public int show_flag;
		public int video_property;

		public VideoItem() {
		}


		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order below is the Parcel layout. A new field must be written here and read at
			// the same position in VideoItem(Parcel), or every later field is read from the wrong
			// place.
			dest.writeLong(this.video_id);
			dest.writeInt(this.type);
			dest.writeInt(this.video_type);
			dest.writeInt(this.video_width);
			dest.writeInt(this.video_height);
			dest.writeInt(this.video_size);
			dest.writeString(this.video_desc);
			dest.writeString(this.video_h5_url);
			dest.writeString(this.video_total_time);
			dest.writeString(this.video_create_time);
			dest.writeString(this.music_h5_url);
			dest.writeString(this.cover_url);
			dest.writeInt(this.cover_width);
			dest.writeInt(this.cover_height);
			dest.writeInt(this.praise_num);
			dest.writeInt(this.comment_num);
			// is_praise is written as int 1 for true and 0 for false, and the reader treats only 1
			// as true.
			dest.writeInt(this.is_praise ? 1 : 0);
			dest.writeInt(this.show_flag);
			dest.writeString(this.download_url);
			dest.writeString(this.icon_url);
			dest.writeString(this.download_words);
			dest.writeString(this.schema_url);
			dest.writeInt(this.video_property);
			dest.writeString(this.auth_nick);
		}

		protected VideoItem(Parcel in) {
			this.video_id = in.readLong();
			this.type = in.readInt();
			this.video_type = in.readInt();
			this.video_width = in.readInt();
			this.video_height = in.readInt();
			this.video_size = in.readInt();
			this.video_desc = in.readString();
			this.video_h5_url = in.readString();
			this.video_total_time = in.readString();
			this.video_create_time = in.readString();
			this.music_h5_url = in.readString();
			this.cover_url = in.readString();
			this.cover_width = in.readInt();
			this.cover_height = in.readInt();
			this.praise_num = in.readInt();
			this.comment_num = in.readInt();
			this.is_praise = in.readInt() == 1;
			this.show_flag = in.readInt();
			this.download_url = in.readString();
			this.icon_url = in.readString();
			this.download_words = in.readString();
			this.schema_url = in.readString();
			this.video_property = in.readInt();
			this.auth_nick = in.readString();
		}

		@Override
		public int describeContents() {
			// Returns 0 because no field holds a file descriptor.
			return 0;
		}

		public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
			@Override
			public VideoItem createFromParcel(Parcel source) {
				return new VideoItem(source);
			}

			@Override
			public VideoItem[] newArray(int size) {
				// Returns an array of nulls of the requested size, as Parcelable.Creator requires
				// when unparceling arrays.
				return new VideoItem[size];
			}
		};
	}
}
