/*
 * Response to a video praise, adding only the praise_num count.
 */
package com.dradenix.http.videotab.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class VideoPraiseResult extends MJBaseRespRc {
	public int praise_num;
}
