/*
 * Signs a JSON body: the Digest.encodeParams result is uppercased and paired with the key "sign"
 * for POST_JSON to put in the URL.
 */
package com.dradenix.requestcore.encrypt;

import com.dradenix.mjweather.library.Digest;
import com.dradenix.requestcore.entity.EncryptInfo;
import com.dradenix.tool.log.MJLogger;

public class DefaultEncryptParamImpl implements IEncryptParams {


    private static String digest(String content) {
        try {
            return Digest.encodeParams(content);
        } catch (Throwable throwable) {
            MJLogger.logException("DefaultEncryptParamImpl", throwable);
        }
        // A failed digest is logged and gives an empty sign instead of an exception, so the
        // request still proceeds.
        return "";
    }

    @Override
    public EncryptInfo encrypt(String bodyJson) {
        String sign = digest(bodyJson);
        return new EncryptInfo("sign", sign.toUpperCase());
    }
}
