/*
 * Fetches the member price list without parameters; the reply parses into MemberPrice.
 */
package com.dradenix.http.msc;

import com.dradenix.http.msc.entity.MemberPrice;

public class MoJiMemberPriceRequest extends MemberBaseRequest<MemberPrice> {
  public MoJiMemberPriceRequest() {
    super("json/member/get_member_prices");
  }
}
