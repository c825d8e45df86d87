/*
 * Radar response with a global flag, a colour indicator and a list of frames; both types print
 * every field through toString.
 */
package com.dradenix.http.rdimg;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class SFCRadarResp extends MJBaseRespRc {
	public int global;
	public String colorIndicator;
	public List<RealEntity> real;

	@Override
	public String toString() {
		return "SFCRadarResp{" +
				"global=" + global +
				", colorIndicator='" + colorIndicator + '\'' +
				", real=" + real +
				'}';
	}

	/**
	 * One frame: a top-left and bottom-right coordinate pair, an int time and an image url.
	 */
	public static class RealEntity {
		public double leftTopLat;
		public double leftTopLon;
		public double rightButtomLat;
		public double rightButtomLon;
		public int time;
		public String url;

		@Override
		public String toString() {
			return "RealEntity{" +
					"leftTopLat=" + leftTopLat +
					", leftTopLon=" + leftTopLon +
					", rightButtomLat=" + rightButtomLat +
					", rightButtomLon=" + rightButtomLon +
					", time=" + time +
					", url='" + url + '\'' +
					'}';
		}
	}
}
