/*
 * Response carrying the updated praise and down counts after a praise action.
 */
package com.dradenix.http.fdsapi.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class AddPraise extends MJBaseRespRc {
	public int praise_count;
	public int down_count;

}
