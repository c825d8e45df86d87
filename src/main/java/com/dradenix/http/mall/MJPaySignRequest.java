/*
 * Sends order id, price, sku, pay type, order type and extra as a JSON post and gets back
 * PaySignInfo, whose weixin or zfb sign is then used for the payment.
 */
package com.dradenix.http.mall;

import com.dradenix.http.mall.data.PaySignInfo;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * Asks the pay service for the signed payment data of one order.
 */
public class MJPaySignRequest extends MallBaseRequest<PaySignInfo> {
    public MJPaySignRequest(String id, double price, String skuId, int payType, String orderType, String extra) {
        super("json/pay/sign");
        addKeyValue("id", id);
        // Price is sent as a double, as given; no rounding happens here.
        addKeyValue("price", price);
        addKeyValue("sku_id", skuId);
        addKeyValue("pay_type", payType);
        addKeyValue("order_type", orderType);
        addKeyValue("extra", extra);
    }

    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
