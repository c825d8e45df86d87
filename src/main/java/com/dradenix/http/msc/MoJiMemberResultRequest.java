/*
 * Reports a payment outcome for an order to pay_order as encrypted JSON; only the base status
 * reply is read.
 */
package com.dradenix.http.msc;

import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class MoJiMemberResultRequest extends MemberBaseRequest<MJBaseRespRc> {
  public MoJiMemberResultRequest(String orderId, String orderStatus, String endTime,
                                 String payType,
                                 int source) {
    super("json/member/pay_order");
    // Values pass through unchanged: orderId becomes order_no and endTime becomes pay_time. source
    // is the only numeric field.
    addKeyValue("order_no", orderId);
    addKeyValue("status", orderStatus);
    addKeyValue("pay_time", endTime);
    addKeyValue("pay_type", payType);
    addKeyValue("source", source);

  }

  @Override
  protected MJMethod method() {
    return new POST_JSON(new DefaultEncryptParamImpl());
  }
}
