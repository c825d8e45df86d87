/*
 * Response splitting the user's coupons into an unused list and a used list.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class CouponListResult extends MJBaseRespRc {
	public List<Coupon> unused_coupon_list;
	public List<Coupon> use_coupon_list;
}
