/*
 * Builds a Weibo short-URL GET request whose JSON reply is mapped to ShortUrlResp.
 */
package com.dradenix.share.http;

import com.dradenix.requestcore.CommonBaseRequest;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.share.entity.ShortUrlResp;

public class ShortUrlRequest extends CommonBaseRequest<ShortUrlResp> {

    public ShortUrlRequest(String url) {
        // The long URL is concatenated without encoding, so callers must encode it first, as
        // WBSharePresenter.shortenUrl does.
        super("https://api.weibo.com/2/short_url/shorten.json?source=" + "YOUR_WEIBO_APP_KEY" + "&url_long=" + url);
    }

    @Override
    protected MJMethod method() {
        return new GET();
    }
}
