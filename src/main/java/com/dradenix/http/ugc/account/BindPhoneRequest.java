/*
 * Sends a mobile number and its SMS code to the profile set-info endpoint; the reply is read as
 * the base result-code type.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class BindPhoneRequest extends UGCBaseRequest<MJBaseRespRc> {
  public BindPhoneRequest(String mobile, String smsCode) {
    super("sns/json/profile/set_info");
    addKeyValue("mobile", mobile);
    addKeyValue("sms_code", smsCode);
  }
}
