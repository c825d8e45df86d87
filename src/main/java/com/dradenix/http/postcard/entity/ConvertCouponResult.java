/*
 * Response returning the single coupon produced by a conversion request.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class ConvertCouponResult extends MJBaseRespRc {
	public Coupon coupon;
}
