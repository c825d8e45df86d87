/*
 * Response extending MJBaseRespRc that holds the praise count as a String.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class NewLikeResp extends MJBaseRespRc {
	public String praise_num;
}
