/*
 * Response listing weather correction reports with a flag for the user's own recent report; each
 * Data entry can test whether it is under fifteen minutes old.
 */
package com.dradenix.http.rdimg;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

public class ShortFeedResp extends MJBaseRespRc {
	 public List<Data> data;
	/**
	 * Starts false and is not derived from the data list anywhere in this class.
	 */
	public boolean hasMyFeedIn15Minute=false;

	public static class Data implements Serializable {
		public String correctDesc;
		public int correctIcon;
		public int correctType;
		public long correctTime;
		public int correctId;
		public String correctUserId;
		public String correctSnsId;
		public double latitude;
		public double longitude;
		public String sourceDesc;
		public int sourceIcon;
		public boolean isMyFeedBackData;

		public boolean isIn15Minute() {
			// correctTime is compared with System.currentTimeMillis(), so it must be epoch
			// milliseconds; the limit is 900000 ms, so a report 600000 ms old gives true, and a
			// future correctTime also gives true.
			return System.currentTimeMillis() - correctTime < 1000 * 60 * 15L;
		}

		/**
		 * isMyFeedBackData is left out of this output.
		 */
		@Override
		public String toString() {
			return "Data{" +
					"correctDesc='" + correctDesc + '\'' +
					", correctIcon=" + correctIcon +
					", correctType=" + correctType +
					", correctTime=" + correctTime +
					", correctId=" + correctId +
					", latitude=" + latitude +
					", longitude=" + longitude +
					", sourceDesc='" + sourceDesc + '\'' +
					", sourceIcon=" + sourceIcon +
					", correctUserId=" + correctUserId +
					", correctSnsId=" + correctSnsId +
					'}';
		}
	}
}
