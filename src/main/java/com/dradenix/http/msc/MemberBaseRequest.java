/*
 * Prefixes each member-service path with a fixed host; subclasses choose the path and the response
 * type M.
 */
package com.dradenix.http.msc;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public abstract class MemberBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

  protected MemberBaseRequest(String serviceUrl) {
    super("https://mcs.api.example/" + serviceUrl);
  }
}
