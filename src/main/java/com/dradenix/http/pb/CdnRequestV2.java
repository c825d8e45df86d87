/*
 * Stream request that uses GET and passes a null URL to the base. Only subclasses or code in this
 * package can create it.
 */
package com.dradenix.http.pb;

import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

public class CdnRequestV2 extends PbBaseRequest {
  @Override
  protected MJMethod method() {
    return new GET();
  }

  protected CdnRequestV2() {
    super(null);
  }


}
