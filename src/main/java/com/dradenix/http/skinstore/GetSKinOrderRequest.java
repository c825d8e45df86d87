/*
 * Creates the order for a paid skin from the user id and skin id, sent as a GET; the answer comes
 * back in the base's form.
 */
package com.dradenix.http.skinstore;

import com.dradenix.http.payload.PayloadBaseRequestV2;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

/**
 * Creates the order of a paid skin.
 */
public class GetSKinOrderRequest extends PayloadBaseRequestV2 {

    public GetSKinOrderRequest(String snsId, String skinId) {
        super("skinpay/skinorder/createOrder.action");
        addKeyValue("SnsID", snsId);
        addKeyValue("SkinID", skinId);
    }

    @Override
    protected MJMethod method() {
        return new GET();
    }
}
