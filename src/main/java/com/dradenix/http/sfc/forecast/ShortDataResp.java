/*
 * Holds the short-term rain answer as nested plain types. RadarData is the payload and holds an
 * icon convention, a confirm prompt and a list of curve points. Each nested type is Serializable
 * with its own serialVersionUID fixed at 1, so the version check of stored copies rests only on
 * that constant.
 */
package com.dradenix.http.sfc.forecast;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of sfc/json/nowcast: the short-term (two hours) rain forecast of a position. The radar
 * data is kept in the cached weather (Detail.mShortData), so it is serializable.
 */
public class ShortDataResp extends MJBaseRespRc {

	/**
	 * The part kept in the cached weather; every type reachable from it must stay Serializable, or
	 * writing it throws NotSerializableException.
	 */
	public RadarData radarData;

	public static class RadarData implements Serializable {
		/**
		 * Fixed, so old cached copies still load after a compatible field change, with any new
		 * fields left at their defaults.
		 */
		private static final long serialVersionUID = 1L;

		/** 0 when fetched, -1 when the fetch failed (then rcMsg holds the server's description). */
		public int rcCode;
		public String rcMsg;
		/** 1 when it rains in the next two hours. */
		public int rain;
		/** kind of precipitation; 2 and 3 are snow. */
		public int type;
		public long timestamp;
		public String content;
		public String banner;
		public String tips;
		public int isFeedback;
		public IconConvention iconConvention;
		public ConfirmInfo confirmInfo;
		/**
		 * Points of the rain curve; each carries its own timestamp, so order and spacing come from
		 * the data.
		 */
		public List<Percent> percent;
	}

	/** one point of the rain curve */
	public static class Percent implements Serializable {
		private static final long serialVersionUID = 1L;

		public float percent;
		public String desc;
		public int icon;
		/**
		 * Absolute time of this point, kept beside the payload's own timestamp.
		 */
		public long timestamp;
	}

	public static class IconConvention implements Serializable {
		private static final long serialVersionUID = 1L;

		public int iconDay;
		public int iconNight;
		public String conditionDay;
	}

	/** asks the user to confirm the weather there */
	public static class ConfirmInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public int isConfirm;
		public int confirmType;
		public int comfirmIcon;
		public String comfirmIconDesc;
		public String tip;
	}
}
