/*
 * Response carrying a plain list of content strings from the service.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class ContentListResult extends MJBaseRespRc {
	public List<String> content_list;
}
