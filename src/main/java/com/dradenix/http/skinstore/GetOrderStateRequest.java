/*
 * Asks for an order's state, sending the skin id, order number, payment type and user id, all as
 * strings under capitalised keys, by GET.
 */
package com.dradenix.http.skinstore;

import com.dradenix.http.payload.PayloadBaseRequestV2;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

/**
 * The state of an order.
 */
public class GetOrderStateRequest extends PayloadBaseRequestV2 {

    public GetOrderStateRequest(String skinId, String orderNo, String pay, String snsId) {
        super("skinpay/skinorder/orderState.action");
        addKeyValue("SkinID", skinId);
        addKeyValue("OrderNo", orderNo);
        addKeyValue("PayType", pay);
        addKeyValue("SnsID", snsId);
    }

    @Override
    protected MJMethod method() {
        return new GET();
    }
}
