/*
 * Sends a mobile number and SMS code to the mobile validate endpoint and reads the reply into
 * ValidateResultEntity.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.http.ugc.bean.account.ValidateResultEntity;

public class ValidateRequest extends UGCBaseRequest<ValidateResultEntity> {
  public ValidateRequest(String mobile, String sms_code) {
    super("sns/json/account/mobile/validate");
    addKeyValue("mobile", mobile);
    addKeyValue("sms_code", sms_code);
  }
}
