/*
 * Sends a request to the apply-write-off account endpoint, adding no parameters of its own, and
 * reads the reply into CloseAccountCleanInfoBean.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UCBaseHttpsRequest;
import com.dradenix.http.ugc.bean.account.CloseAccountCleanInfoBean;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class CloseAccountCleanInfoRequest extends UCBaseHttpsRequest<CloseAccountCleanInfoBean> {

  public CloseAccountCleanInfoRequest() {
    super("json/account/apply_write_off");
  }

  @Override
  protected MJMethod method() {
    // Sends the request as a JSON POST whose parameters pass through DefaultEncryptParamImpl.
    return new POST_JSON(new DefaultEncryptParamImpl());
  }

}
