/*
 * Asks for the WeChat payment of an order number on the pay path, by GET; tradeNo goes out as
 * OrderNo.
 */
package com.dradenix.http.skinstore;

import com.dradenix.http.payload.PayloadBaseRequestV2;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

/**
 * The WeChat payment of an order.
 */
public class SkinPayWxRequest extends PayloadBaseRequestV2 {

    public SkinPayWxRequest(String tradeNo) {
        super("skinpay/pay/wxpay.action");
        addKeyValue("OrderNo", tradeNo);
    }

    @Override
    protected MJMethod method() {
        return new GET();
    }
}
