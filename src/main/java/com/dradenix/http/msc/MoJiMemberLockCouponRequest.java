/*
 * Sends one redeem code as convert_code to the lock_coupon path; only the base status reply is
 * read.
 */
package com.dradenix.http.msc;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class MoJiMemberLockCouponRequest extends MemberBaseRequest<MJBaseRespRc> {
  public MoJiMemberLockCouponRequest(String exchangeCode) {
    super("json/member/lock_coupon");
    addKeyValue("convert_code", exchangeCode);
  }
}
