/*
 * Requests WeChat payment data for one order, answered as WxParams.
 */
package com.dradenix.http.single;

import com.dradenix.http.mall.data.WxParams;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * Asks for the weixin payment data of one order.
 */
public class WxPayRequest extends MJToEntityRequest<WxParams> {
    public WxPayRequest(String orderId) {
        super("https://mall.api.example/json/pay/weixin");
        addKeyValue("order_id", orderId);
    }

    /**
     * Posts the order id as JSON, with a DefaultEncryptParamImpl handed to POST_JSON, the same as
     * AliPayRequest.
     */
    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
