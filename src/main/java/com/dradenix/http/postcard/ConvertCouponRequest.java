/*
 * Asks the postcard service to exchange a promo code for a coupon. The code and the order fee are
 * both sent as strings, unchanged and unchecked, in a JSON POST with default parameter encryption.
 */
package com.dradenix.http.postcard;

import com.dradenix.http.postcard.entity.ConvertCouponResult;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * 优惠码兑换优惠券（桥梁）--》发现优惠券
 */
public class ConvertCouponRequest extends BasePostcardRequest<ConvertCouponResult> {
    public ConvertCouponRequest(String promoCode, String orderFee) {
        super("promo/convert_coupon");
        addKeyValue("promo_code", promoCode);
        addKeyValue("order_fee", orderFee);
    }

    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
