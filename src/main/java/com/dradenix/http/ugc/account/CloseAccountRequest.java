/*
 * Sends a request to the confirm-write-off account endpoint, adding no parameters of its own, and
 * reads the reply into CloseAccountBean.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UCBaseHttpsRequest;
import com.dradenix.http.ugc.bean.account.CloseAccountBean;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class CloseAccountRequest extends UCBaseHttpsRequest<CloseAccountBean> {

  public CloseAccountRequest() {
    super("json/account/confirm_write_off");
  }

  @Override
  protected MJMethod method() {
    // Uses the same encrypted JSON POST as the apply-write-off request.
    return new POST_JSON(new DefaultEncryptParamImpl());
  }
}
