/*
 * Reports whether a login or share channel can be used on this device. For WeChat and Weibo it
 * asks their SDKs whether the app is installed; for the MI login channel it checks by reflection
 * that the OAuth SDK classes can be loaded. The installed-app checks always use AppDelegate's
 * application context, not the Activity argument.
 */
package com.dradenix.share;

import android.app.Activity;
import android.content.Context;

import com.dradenix.share.entity.LoginChannelType;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareNewConfig;
import com.dradenix.tool.AppDelegate;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class StatusManager {

    /**
     * 检查是否安装微信
     */
    private boolean isWeixinInstalled(Context context) {
        // A new API object is created on each call with the configured key; the last argument asks
        // the SDK to check the app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, ShareNewConfig.getWeixinKey(), true);
        return api.isWXAppInstalled();
    }

    /**
     * 检查是否安装微博
     */
    private boolean isWeiboInstalled(Context context) {
        IWBAPI api = WBAPIFactory.createWBAPI(context);
        return api.isWBAppInstalled();
    }

    private boolean isQQAvailable(Activity activity){
        // Returns false for any activity, so isShareChannelAvailable reports QQ as unavailable.
        return false;
    }

    private boolean isXiaomiAvailable(){
        boolean available = true;
        try {
            // Both the authorize class and the SCOPE_PROFILE field must resolve. A missing class
            // or field marks the channel unavailable; other exceptions are not caught here.
            Class.forName("com.xiaomi.account.openauth.XiaomiOAuthorize");
            Class<?> constants = Class.forName("com.xiaomi.account.openauth.XiaomiOAuthConstants");
            constants.getField("SCOPE_PROFILE");
        }  catch (ClassNotFoundException e) {
            available = false;
        }catch (NoSuchFieldException e) {
            available = false;
        }
        return available ;

    }

    public boolean isLoginChannelAvailable(LoginChannelType loginChannelType, Activity activity) {
        boolean available = false;
        // Any login type without a case leaves the result false, and a null type throws
        // NullPointerException from the enum switch.
        switch (loginChannelType) {
            case WX://微信
                available = isWeixinInstalled(AppDelegate.getAppContext());
                break;
            case WB://新浪微博
                available = isWeiboInstalled(AppDelegate.getAppContext());
                break;
            case MI:
                available = isXiaomiAvailable();
                break;
        }
        return available;
    }

    /**
     * 判断分享的渠道是否可用
     */
    public boolean isShareChannelAvailable(ShareChannelType shareChannelType, Activity activity) {
        boolean available = false;
        // Both WeChat targets share one install check, and MESSAGE is reported available without
        // any check.
        switch (shareChannelType) {
            case QQ://QQ
               available = isQQAvailable(activity);
                break;
            case WX_FRIEND://微信好友
            case WX_TIMELINE://微信朋友圈
                available = isWeixinInstalled(AppDelegate.getAppContext());
                break;
            case WB://新浪微博
                available = isWeiboInstalled(AppDelegate.getAppContext());
                break;
            case MESSAGE://短信
                available = true;
                break;
        }
        return available;
    }
}
