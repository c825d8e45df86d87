/*
 * Holds weather correction records as a list of nested CorrectDetail entries plus a counts field.
 * Each entry carries thumbnail and full photo URLs, a location, from and to values, an adoption
 * flag and a creation time.
 */
package com.dradenix.http.sfc.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class WeatherCorrectDetailResp extends MJBaseRespRc {

	public java.util.List<CorrectDetail> list;
	public int counts;
	public static class CorrectDetail {
		public long correct_id;
		public String photo_thumb_url;
        public String photo_artwork_url;
		public String location;
		public int from;
		public int to;
		public int photo_id;
		public int is_adopt;
		public long create_time;
    }
}
