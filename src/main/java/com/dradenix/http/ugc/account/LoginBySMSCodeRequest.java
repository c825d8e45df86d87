/*
 * Logs in with a mobile number and SMS code, plus a from value, and reads the reply into
 * LoginResultEntity.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;

public class LoginBySMSCodeRequest extends UGCBaseRequest<LoginResultEntity> {
  public LoginBySMSCodeRequest(String mobile, String smsCode, String from) {
    super("sns/json/account/loginBySMSCode");
    addKeyValue("mobile", mobile);
    // The key here is smscode, with no underscore, unlike the sms_code key in the other mobile
    // requests.
    addKeyValue("smscode", smsCode);
    addKeyValue("from", from);
  }
}
