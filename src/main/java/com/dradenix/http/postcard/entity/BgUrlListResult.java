/*
 * Response with the postcard backgrounds. Model implements Parcelable, so a template can go into
 * an Intent or a Bundle. Its constructor reads the fields back in the order writeToParcel writes
 * them.
 */
package com.dradenix.http.postcard.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Response with the postcard background templates, bg_list.
 */
public class BgUrlListResult extends MJBaseRespRc {
	/**
	 * May be null when the response has no list.
	 */
	public List<Model> bg_list;

	/**
	 * One background template: its name, picture url or colour, and model_type (1 is the local
	 * time template, 2 to 4 pick the daub and postmark drawables).
	 */
	public static class Model implements Parcelable {
		public String name;
		public String url;
		public String color;
		public int model_type;

		public Model() {
		}

		/**
		 * Must read name, url, color and model_type in exactly the order writeToParcel writes
		 * them; otherwise the fields get mixed up.
		 */
		protected Model(Parcel in) {
			name = in.readString();
			url = in.readString();
			color = in.readString();
			model_type = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(url);
			dest.writeString(color);
			dest.writeInt(model_type);
		}

		@Override
		public int describeContents() {
			// Zero because the model holds no file descriptors.
			return 0;
		}

		/**
		 * Android finds this field by its name to rebuild Model objects and arrays.
		 */
		public static final Creator<Model> CREATOR = new Creator<Model>() {
			@Override
			public Model createFromParcel(Parcel in) {
				return new Model(in);
			}

			@Override
			public Model[] newArray(int size) {
				return new Model[size];
			}
		};
	}
}
