/*
 * Redeems one code by posting it as convert_code. Unlike the lock and inquire requests, it
 * overrides method() to send encrypted JSON with POST_JSON.
 */
package com.dradenix.http.msc;

import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class MoJiMemberUseCouponRequest extends MemberBaseRequest<MJBaseRespRc> {
    public MoJiMemberUseCouponRequest(String exchangeCode) {
        super("json/member/use_coupon");
        addKeyValue("convert_code", exchangeCode);
    }

    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
