/*
 * Response carrying a created postcard order's number, postcard id, body text and pay_sign string.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class PosterCardOrderInfoResult extends MJBaseRespRc {
	public PosterCardOrderInfo postcard_order_info;
	
	 public static class PosterCardOrderInfo {
		  public String order_no;
		  public long postcard_id;
		  public String order_body;
		  public String pay_sign;
	}
}
