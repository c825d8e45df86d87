/*
 * Creates a member order for a price id and phone number, posted as encrypted JSON. The reply
 * parses into MemberOrder, which carries the order number.
 */
package com.dradenix.http.msc;

import com.dradenix.http.msc.entity.MemberOrder;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class MoJiMemberOrderRequest extends MemberBaseRequest<MemberOrder> {
  public MoJiMemberOrderRequest(String goodsId, String phone, int source) {
    super("json/member/add_order");
    addKeyValue("price_id", goodsId);
    addKeyValue("phone", phone);
    // type is always the fixed string "0"; callers cannot set it.
    addKeyValue("type", "0");
    addKeyValue("source", source);
  }

  @Override
  protected MJMethod method() {
    return new POST_JSON(new DefaultEncryptParamImpl());
  }


}
