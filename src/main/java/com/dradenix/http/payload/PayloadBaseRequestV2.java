/*
 * Prefixes each payload-service path with a fixed plain-HTTP host for requests built on
 * MJToStringRequest.
 */
package com.dradenix.http.payload;

import com.dradenix.requestcore.MJToStringRequest;

public abstract class PayloadBaseRequestV2 extends MJToStringRequest {

  protected PayloadBaseRequestV2(String serviceUrl) {
    super("http://payload.example/" + serviceUrl);
  }
}
