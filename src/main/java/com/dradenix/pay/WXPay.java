/*
 * Wraps the WeChat OpenSDK to launch an app payment. The constructor registers the app id with an
 * IWXAPI and records whether the installed WeChat reports a high enough API level, showing a toast
 * if it does not. sendPayRequest then fills a PayReq from the given sign and param map. It sends
 * the request only when that check passed and shows the retry toast if sendReq returns false.
 */
package com.dradenix.pay;

import com.dradenix.tool.ToastTool;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WXPay extends PayBase {
    private IWXAPI api;

    private boolean supported;

    private String appId = "YOUR_WX_APP_ID";

    private String partnerId = "YOUR_WX_PARTNER_ID";

    public WXPay() {
        this.registerApp();
    }

    /**
     * 注册微信
     */
    private void registerApp() {
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);

        final int wxSdkVersion = api.getWXAppSupportAPI();
        supported = (wxSdkVersion >= 570425345);// 判断微信版本
        if (!supported) {
            ToastTool.showStringRes( R.string.no_wechat);
        }
    }

    /**
     * 根据初始化的参数与后台返回的参数发起支付
     * 
     * @param sign
     *            后台返回的sign
     * @param params
     *            调起支付的参数，其值取决于后台返回的结果
     */
    public void sendPayRequest(String sign, HashMap<String, String> params) {
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        // The keys must match those MJPayManage puts in the map; a missing key leaves the field
        // null.
        request.prepayId = params.get("prepayid");
        request.nonceStr = params.get("noncestr");
        request.timeStamp = params.get("timestamp");
        request.packageValue = params.get("packagestr");
        request.sign = sign;
        if (!supported) {
            return;
        }
        if (!api.sendReq(request)) {
            ToastTool.showStringRes( R.string.pay_fail_tryagain);
        }
    }
}
