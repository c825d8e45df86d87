/*
 * Asks the mobile SMS-code endpoint to send a code to a phone number, passing two int flags with
 * it. The call goes out as an encrypted JSON POST.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.http.ugc.bean.account.SMSCodeByUserIdResultEntity;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 获取手机验证码
 */
public class GetSMSCodeBySnsIdRequest extends UGCBaseRequest<SMSCodeByUserIdResultEntity> {
  /* sns_id 不会发送 */
  public GetSMSCodeBySnsIdRequest(String mobile, String sns_id, int isRegistered, int isBinded) {
    super("sns/json/account/mobile/get_smscode");
    addKeyValue("mobile", mobile);
    // is_registered and is_binded are sent as the ints given; no range or value is checked here.
    addKeyValue("is_registered", isRegistered);
    addKeyValue("is_binded", isBinded);
  }

  @Override
  protected MJMethod method() {
    return new POST_JSON(new DefaultEncryptParamImpl());
  }
}
