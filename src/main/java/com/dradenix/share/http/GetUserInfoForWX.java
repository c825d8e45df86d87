/*
 * Builds the WeChat user-profile GET request from an access token and openid, and delivers the
 * response as a raw string for the caller to parse.
 */
package com.dradenix.share.http;

import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

public class GetUserInfoForWX extends MJToStringRequest {
    public GetUserInfoForWX(String accessToken, String openID) {
        super("https://api.weixin.qq.com/sns/userinfo");
        addKeyValue("access_token", accessToken);
        addKeyValue("openid", openID);
    }

    @Override
    protected MJMethod method() {
        return new GET();
    }


}
