package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class ClickPraiseResult extends MJBaseRespRc{

	/**
	 * The praise count the server returns after the click.
	 */
	public int praise_num;
}
