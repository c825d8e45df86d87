/*
 * Response with the praise and down counts returned after praising.
 */
package com.dradenix.http.fdsapi.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

//点赞的反参
public class FeedPraise extends MJBaseRespRc {
	public int praise_number;
	public int praise_count;
	public int down_count;
}
