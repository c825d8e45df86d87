/*
 * Sends the SnsID value by GET to the paid-skin list path under the payload host;
 * MJToStringRequest handles the response.
 */
package com.dradenix.http.payload;

import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

public class AllHasPaySkinRequest extends PayloadBaseRequestV2 {
  private static String allHasPaySkinPath = "skinpay/skinuserorder/getAllHasPaySkinList.action";

  public AllHasPaySkinRequest(String snsId) {
    super(allHasPaySkinPath);
    addKeyValue("SnsID", snsId);
  }

  @Override
  protected MJMethod method() {
    return new GET();
  }
}
