/*
 * Requests Alipay payment data for one order, answered as AlipayParams.
 */
package com.dradenix.http.single;

import com.dradenix.http.mall.data.AlipayParams;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * Asks for the alipay payment data of one order.
 */
public class AliPayRequest extends MJToEntityRequest<AlipayParams> {
    public AliPayRequest(String orderId) {
        super("https://mall.api.example/json/pay/alipay");
        addKeyValue("order_id", orderId);
    }

    /**
     * Posts the order id as JSON, with a DefaultEncryptParamImpl handed to POST_JSON, unlike the
     * plain POST_JSON of the sakura and snow bases.
     */
    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
