/*
 * Sends a login request carrying every field of a LoginParams object plus a from value, and reads
 * the reply into LoginResultEntity.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.http.ugc.bean.account.LoginParams;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;

/**
 * 登陆
 */
public class LoginRequest extends UGCBaseRequest<LoginResultEntity> {
  public LoginRequest(LoginParams params, String from) {
    super("sns/json/account/login");
    // params must not be null, since this first field read would throw NullPointerException. No
    // field is filtered here, so empty or null values are passed to addKeyValue as they are.
    addKeyValue("access_token", params.accessToken);
    addKeyValue("login_name", params.loginName);
    addKeyValue("login_pwd", params.loginPwd);
    addKeyValue("user_type", params.userType);
    addKeyValue("nick", params.nick);
    addKeyValue("face", params.face);
    addKeyValue("sex", params.sex);
    addKeyValue("birth", params.birth);
    addKeyValue("sign", params.sign);
    addKeyValue("from", from);
  }
}
