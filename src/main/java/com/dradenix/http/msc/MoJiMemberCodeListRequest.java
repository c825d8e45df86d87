/*
 * Fetches the user's coupon codes without parameters; the reply parses into MemberExCode.
 */
package com.dradenix.http.msc;

import com.dradenix.http.msc.entity.MemberExCode;

public class MoJiMemberCodeListRequest extends MemberBaseRequest<MemberExCode> {
  public MoJiMemberCodeListRequest() {
    super("json/member/get_my_coupon");
  }
}
