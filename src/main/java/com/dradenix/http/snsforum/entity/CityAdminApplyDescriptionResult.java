/*
 * Holds the city-admin application description as titled sections, each with a list of point
 * strings.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

public class CityAdminApplyDescriptionResult extends MJBaseRespRc {
	public List<Description> description_list;

	public class Description implements Serializable{
		public String title;
		public List<String> point_list;
	}
}
