/*
 * Sends the old and new passwords to the profile set-info endpoint, the same path used for binding
 * a phone and for single profile fields.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class ModifyPassWordRequest extends UGCBaseRequest<MJBaseRespRc> {
  public ModifyPassWordRequest(String old_pwd, String new_pwd) {
    super("sns/json/profile/set_info");
    addKeyValue("old_pwd", old_pwd);
    addKeyValue("new_pwd", new_pwd);
  }
}
