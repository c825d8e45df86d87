/*
 * Holds the order and good ids with zfb_sign, which pairs the order text with its signature.
 */
package com.dradenix.http.mall.data;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Alipay data of one order.
 */
public class AlipayParams extends MJBaseRespRc {
    public String order_id;
    public String good_id;
    public AliSign zfb_sign;

    public static class AliSign {
        public String sign;
        public String orderinfo;
    }
}
