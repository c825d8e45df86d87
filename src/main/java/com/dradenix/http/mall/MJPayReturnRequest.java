/*
 * Reports one order's trade number together with the outside pay channel's type and trade number,
 * as JSON, to the mall's pay/return path.
 */
package com.dradenix.http.mall;

import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * Reports the outcome that the pay SDK gave back for one order.
 */
public class MJPayReturnRequest extends MallBaseRequest<MJBaseRespRc> {
    public MJPayReturnRequest(String tradeNo, String outType, String outTradeNo) {
        super("json/pay/return");
        // trade_no is the mall's order number; the out_ fields are the values the pay channel
        // returned.
        addKeyValue("trade_no", tradeNo);
        addKeyValue("out_type", outType);
        addKeyValue("out_trade_no", outTradeNo);
    }

    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
