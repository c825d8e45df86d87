/*
 * Holds the order and goods ids plus weixin_sign: the nonce, prepay id, timestamp and signature of
 * one payment.
 */
package com.dradenix.http.mall.data;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * WeChat Pay data of one order.
 */
public class WxParams extends MJBaseRespRc {
    public String order_id;
    public String goods_id;
    public WxResult weixin_sign;

    public static class WxResult {
        public String noncestr;
        public String prepayid;
        public String timestamp;
        public String sign;
    }
}
