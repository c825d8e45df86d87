/*
 * Response of MJPaySignRequest: under result, one sign string for each channel, weixin or zfb.
 */
package com.dradenix.http.mall.data;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Signed payment data: each sign is DES-encrypted, Base64-encoded JSON.
 */
public class PaySignInfo extends MJBaseRespRc {
    public PaySignDetail result;

    public static class PaySignDetail {
        public String weixin_sign;
        public String zfb_sign;
    }
}
