package com.dradenix.http.skinstore;

import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * Asks for the weixin payment data of one skin store order; the answer is read as JSON text.
 */
public class SkinPayWxRequest extends MJToStringRequest {
    public SkinPayWxRequest(String tradeNo) {
        super("https://mall.api.example/json/skin/pay_weixin");
        addKeyValue("trade_no", tradeNo);
    }

    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
