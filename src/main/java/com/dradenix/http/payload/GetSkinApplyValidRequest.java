/*
 * Sends a skin id and the device MAC address by GET to the applyValid path under the payload host.
 */
package com.dradenix.http.payload;

import com.dradenix.http.skinstore.data.SkinHttpUtil;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.tool.DeviceTool;

public class GetSkinApplyValidRequest extends PayloadBaseRequestV2 {

  /**
   * The query from SkinHttpUtil is computed once, when the class is initialised, and every
   * instance shares it.
   */
  private static String applyValidPath = "skinpay/skinuserapply/applyValid.action?"
      + SkinHttpUtil.getApplyValidQuery();

  public GetSkinApplyValidRequest(String skinId) {
    super(applyValidPath);
    addKeyValue("SkinID", skinId);
    addKeyValue("MacAddress", DeviceTool.getMacAddress());
  }

  @Override
  protected MJMethod method() {
    return new GET();
  }
}
