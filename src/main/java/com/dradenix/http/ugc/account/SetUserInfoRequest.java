/*
 * Sends one caller-chosen key and value to the profile set-info endpoint, so any single profile
 * field can be changed through this class.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class SetUserInfoRequest extends UGCBaseRequest<MJBaseRespRc> {
  public SetUserInfoRequest(String key, String value) {
    super("sns/json/profile/set_info");
    addKeyValue(key, value);
  }
}
