/*
 * Keeps the QQ, WeChat and Sina share keys in static fields that hold one value for the whole
 * process. setKeys fills all four at once. Each getter returns its stored key, or, when the key is
 * null or empty, reports an exception through MJLogger and returns a fixed placeholder. So setKeys
 * should run before any getter, or callers get placeholders instead.
 */
package com.dradenix.share.entity;

import android.text.TextUtils;

import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;

/**
 * 分享新配置
 */
public class ShareNewConfig {
    private static String qqKey;
    private static String weixinKey;
    private static String weixinSecret;
    private static String sinaKey;

    static {
        String imageCacheDir = FilePathUtil.getRootPath() + FilePathUtil.separator;
    }
    
    public static String getQqKey() {
        // TextUtils.isEmpty is true for both null and "", so a key that was never set and an empty
        // key take the same fallback path.
        if (TextUtils.isEmpty(qqKey)) {
            MJLogger.reportException(new Exception("keyQQ null"));
            return "YOUR_QQ_APP_ID";
        }
        return qqKey;
    }
    
    public static String getSinaKey() {
        if (TextUtils.isEmpty(sinaKey)) {
            MJLogger.reportException(new Exception("keySina null"));
            return "YOUR_SINA_APP_KEY";
        }
        return sinaKey;
    }
    
    public static String getWeixinKey() {
        if (TextUtils.isEmpty(weixinKey)) {
            MJLogger.reportException(new Exception("keyWeixin null"));
            return "YOUR_WEIXIN_APP_ID";
        }
        return weixinKey;
    }
    
    public static String getWeixinSecret() {
        if (TextUtils.isEmpty(weixinSecret)) {
            MJLogger.reportException(new Exception("keyWeixinSecret null"));
            return "YOUR_WEIXIN_APP_SECRET";
        }
        return weixinSecret;
    }
    
    /**
     * The arguments are in order WeChat key, WeChat secret, Sina key, QQ key. Each call overwrites
     * all four fields, including with null.
     */
    public static void setKeys(String ws, String ws2, String sk, String qk) {
        weixinKey = ws;
        weixinSecret = ws2;
        sinaKey = sk;
        qqKey = qk;
    }
}
