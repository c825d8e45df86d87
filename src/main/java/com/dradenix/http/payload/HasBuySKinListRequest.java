/*
 * Sends a user id and a from/to range by GET to the paid-skin list path under the payload host.
 */
package com.dradenix.http.payload;

import com.dradenix.http.skinstore.data.SkinHttpUtil;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

public class HasBuySKinListRequest extends PayloadBaseRequestV2 {
  /**
   * The query from SkinHttpUtil is built once at class initialisation and shared by every
   * instance.
   */
  private static String paySkinListPath = "skinpay/skin/getPaySkinList.action?"
      + SkinHttpUtil.getPaySkinListQuery();

  public HasBuySKinListRequest(String snsId, int from, int to) {
    super(paySkinListPath);
    addKeyValue("snsId", snsId);
    addKeyValue("from", from);
    // The key casing is mixed: "snsId", "from" and "To" are sent exactly as written.
    addKeyValue("To", to);
  }

  @Override
  protected MJMethod method() {
    return new GET();
  }
}
