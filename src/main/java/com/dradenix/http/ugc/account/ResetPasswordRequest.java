/*
 * Sends a mobile number, a new password and an SMS code to the mobile reset-password endpoint; the
 * reply is only a base result code.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 重置密码
 */
public class ResetPasswordRequest extends UGCBaseRequest<MJBaseRespRc> {
  public ResetPasswordRequest(String mobile, String password, String sms_code) {
    super("sns/json/account/mobile/reset_password");
    addKeyValue("mobile", mobile);
    addKeyValue("password", password);
    addKeyValue("sms_code", sms_code);
  }
}
