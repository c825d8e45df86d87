/*
 * Response carrying a location string and its matching city name.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class CityinfoResult extends MJBaseRespRc {
	public String location;
	public String city_name;
}
