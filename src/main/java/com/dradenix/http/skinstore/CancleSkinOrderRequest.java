/*
 * Cancels an order on the pay path of PayloadBaseRequestV2, sending the skin, order and user ids.
 */
package com.dradenix.http.skinstore;

import com.dradenix.http.payload.PayloadBaseRequestV2;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

/**
 * Cancels an unpaid order.
 */
public class CancleSkinOrderRequest extends PayloadBaseRequestV2 {

    public CancleSkinOrderRequest(String skinId, String orderNo, String snsId) {
        super("skinpay/skinorder/cancelOrder.action");
        addKeyValue("SkinID", skinId);
        addKeyValue("OrderNo", orderNo);
        addKeyValue("SnsID", snsId);
    }

    /**
     * Chooses GET for this request, as the other order requests in this package do.
     */
    @Override
    protected MJMethod method() {
        return new GET();
    }
}
