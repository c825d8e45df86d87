/*
 * Closed-beta info response that is Serializable down to its nested info and picture classes, so
 * it can be passed as one object.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.ArrayList;

public class ClosedBetaInfoResult extends MJBaseRespRc implements Serializable{

	public ClosedBetaInfo info;

	public class ClosedBetaInfo implements Serializable{
		public String key;
		public String participant_str;
		/**
		 * ArrayList is itself Serializable, which lets the picture list serialize along with the
		 * info.
		 */
		public ArrayList<Picture> picture_list;
		public long participant_num;
		public int group_num;
	}

	public class Picture implements Serializable {
		public String url;
		public int width;
		public int height;
	}
}
