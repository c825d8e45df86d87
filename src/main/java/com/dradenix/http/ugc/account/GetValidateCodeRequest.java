/*
 * Asks the validate-code endpoint to send a code for one mobile number, as an encrypted JSON POST
 * whose reply is only a base result code.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class GetValidateCodeRequest extends UGCBaseRequest<MJBaseRespRc> {
  public GetValidateCodeRequest(String mobile) {
    super("sns/json/account/mobile/get_validate_code");
    addKeyValue("mobile", mobile);
  }

  @Override
  protected MJMethod method() {
    return new POST_JSON(new DefaultEncryptParamImpl());
  }
}
