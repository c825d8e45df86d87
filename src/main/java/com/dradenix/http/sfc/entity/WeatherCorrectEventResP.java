/*
 * Holds the notice returned by the weather correction event response: its text, an image, a link,
 * and a start and end time. NoticeEntity's toString prints all five fields.
 */
package com.dradenix.http.sfc.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class WeatherCorrectEventResP extends MJBaseRespRc {

	public NoticeEntity notice;

	public static class NoticeEntity {
		public String content;
		public String img;
		public long timeEnd;
		public long timeStart;
		public String url;

		@Override
		public String toString() {
			return "NoticeEntity{" +
					"content='" + content + '\'' +
					", img='" + img + '\'' +
					", timeEnd=" + timeEnd +
					", timeStart=" + timeStart +
					", url='" + url + '\'' +
					'}';
		}
	}
}
