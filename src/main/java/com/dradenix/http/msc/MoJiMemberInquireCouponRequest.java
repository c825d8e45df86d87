/*
 * Looks up one redeem code, sent as convert_code; the reply parses into MemberCoupon.
 */
package com.dradenix.http.msc;

import com.dradenix.http.msc.entity.MemberCoupon;

public class MoJiMemberInquireCouponRequest extends MemberBaseRequest<MemberCoupon> {
  public MoJiMemberInquireCouponRequest(String exchangeCode) {
    super("json/member/coupon_detail");
    addKeyValue("convert_code", exchangeCode);
  }
}
