/*
 * Holds one page of City entries plus the page_cursor string to send with the following list
 * request.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class CityChangeResult extends MJBaseRespRc {
	public String page_cursor;
	public List<City> city_list;
}
