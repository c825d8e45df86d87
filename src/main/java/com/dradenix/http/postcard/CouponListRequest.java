/*
 * Fetches the coupons available for an order fee, sent as a string, and for an int from_type. Both
 * are passed through unchecked in a JSON POST with default parameter encryption.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.CouponListResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class CouponListRequest extends BasePostcardRequest<CouponListResult> {
    public CouponListRequest(String orderFee, int fromType) {
        super("promo/coupon_list");
        addKeyValue("order_fee", orderFee);
        addKeyValue("from_type", fromType);
    }

    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
