/*
 * Requests a password-retrieval email for one account name. Unlike the other account requests, it
 * builds on MJToStringRequest with a full absolute address and a GET method.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

public class SendEmailForFindPassRequest extends MJToStringRequest {
  /** @param account 账号 */
  public SendEmailForFindPassRequest(String account) {
    super("https://ugc.api.weather.example/sns/RetrievePassword");
    addKeyValue("account", account);
  }

  @Override
  protected MJMethod method() {
    return new GET();
  }
}
