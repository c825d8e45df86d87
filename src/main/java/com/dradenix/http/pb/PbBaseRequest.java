/*
 * Package-private stream request base that only forwards the URL to MJToStreamRequest.
 */
package com.dradenix.http.pb;

import com.dradenix.requestcore.MJToStreamRequest;

class PbBaseRequest extends MJToStreamRequest {


  PbBaseRequest(String url) {
    super(url);
  }


}
