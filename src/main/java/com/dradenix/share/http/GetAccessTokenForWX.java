/*
 * Builds the WeChat OAuth request that trades a login code for an access token. The four values
 * are sent as query parameters of a GET, and the response is delivered as a raw string.
 */
package com.dradenix.share.http;

import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

/**
 * 获取TOKEN
 */

public class GetAccessTokenForWX extends MJToStringRequest {
    /**
     * 拼接地址参数来获取Token
     *
     * @param appId
     * @param secret
     * @param code
     * @param authorizationCode
     */
    public GetAccessTokenForWX(String appId, String secret, String code, String authorizationCode) {
        super("https://api.weixin.qq.com/sns/oauth2/access_token");
        addKeyValue("appid", appId);
        addKeyValue("secret", secret);
        addKeyValue("code", code);
        // The fourth argument becomes grant_type. WXLoginPresenter passes the literal
        // "authorization_code" here.
        addKeyValue("grant_type", authorizationCode);
    }

    @Override
    protected MJMethod method() {
        return new GET();
    }

}
