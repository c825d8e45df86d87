/*
 * Requests profile data for the current user or, when otherSnsId is given, for another user. The
 * request carries a position code, the optional ids, a millisecond timestamp, and an MD5 secret
 * built from that same timestamp. It is sent as an encrypted JSON POST.
 */
package com.dradenix.http.ugc.account;

import android.text.TextUtils;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;

/**
 * 获取个人中心数据
 */
public class GetInfoRequest extends UGCBaseRequest<UserInfoEntity> {
  public GetInfoRequest(int type, String otherSnsId, String accessToken) {
    super("sns/json/profile/get_info_v1");
    // position is sent exactly as the caller passes it; no range is checked here.
    addKeyValue("position", type);
    if (!TextUtils.isEmpty(otherSnsId)) {
      addKeyValue("other_sns_id", otherSnsId);
    }
    if (!TextUtils.isEmpty(accessToken)) {
      addKeyValue("access_token", accessToken);
    }
    // The time is read once so the timestamp sent and the one hashed into the secret are equal;
    // two separate reads could differ.
    long time = System.currentTimeMillis();
    addKeyValue("timestamp", time);
    addKeyValue("secret", buildSecret(otherSnsId, time));
  }

  /**
   * Builds a string from the stored sns id, the optional other id, the time and a fixed suffix
   * joined by underscores, then MD5-hashes it. For example, with stored id 12, other id 34 and
   * time 1000, the string is "12_34_1000_" followed by the suffix. With no stored id, the string
   * starts with "_".
   */
  private String buildSecret(String otherSnsId, long time) {
    String snsId;
    snsId = new ProcessPrefer().getSnsId();
    String secret = "";
    if (!TextUtils.isEmpty(snsId)) {
      secret += snsId;
    }
    if (!TextUtils.isEmpty(otherSnsId)) {
      secret = secret + "_" + otherSnsId + "_" + time + "_SECRET_KEY_PLACEHOLDER";
    } else {
      secret = secret + "_" + time + "_SECRET_KEY_PLACEHOLDER";
    }
    MJLogger.logInfo("GetInfoRequest", "getSecret");
    return MD5Util.stringMd5(secret);
  }

  @Override
  protected MJMethod method() {
    return new POST_JSON(new DefaultEncryptParamImpl());
  }
}
