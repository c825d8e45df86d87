/*
 * Drives a payment from order data to the Alipay SDK (pay type 1) or the WeChat SDK (pay type 0).
 * requestPay and requestSkinPay fetch sign data from the server, and requestPaySign does the same
 * with encrypted sign fields. payWithOrder takes an encrypted payload directly. Encrypted data is
 * decrypted in dispatchSign and parsed by payByAliSign or payByWxSign. Each successful path ends
 * in payAli or payWx, which register an IAPIPayImpl holding the listener, goodsId and orderId
 * before launching the SDK, so those fields must be set first. Other pay type values are ignored.
 */
package com.dradenix.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dradenix.api.APIManager;
import com.dradenix.encode.DESUtil;
import com.dradenix.http.mall.MJPaySignRequest;
import com.dradenix.http.mall.data.AlipayParams;
import com.dradenix.http.mall.data.PaySignInfo;
import com.dradenix.http.mall.data.WxParams;
import com.dradenix.http.single.AliPayRequest;
import com.dradenix.http.single.WxPayRequest;
import com.dradenix.http.skinstore.SkinPayAliRequest;
import com.dradenix.http.skinstore.SkinPayWxRequest;
import com.dradenix.pay.iapi.IAPIPay;
import com.dradenix.pay.iapi.IAPIPayImpl;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.share.StatusManager;
import com.dradenix.share.entity.LoginChannelType;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MJPayManage implements ParamsAndPay {
    /**
     * Public, and overwritten by requestAliPay, requestWxPay, requestPaySign and payWithOrder. The
     * values present when payAli or payWx runs are what IAPIPayImpl receives.
     */
    public String orderId;
    public String goodsId;
    private Activity activity;
    /**
     * Held strongly here but handed to IAPIPayImpl only as a WeakReference. If it is null, payAli
     * and payWx log and do nothing.
     */
    private MJPayListener listener;

    public MJPayManage(Activity activity, MJPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    //皮肤商店相关商品，支付宝
    private void requestSkinAliPay(String tradeNo) {
        SkinPayAliRequest request = new SkinPayAliRequest(tradeNo);
        MJBaseHttpCallback<String> callback = new MJBaseHttpCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                try {
                    // Expects a body like {"alipay_param":{"sign":...,"order_info":...}}. A
                    // missing alipay_param shows the retry toast, while malformed JSON is only
                    // logged.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jAliPayParam = jsonObject.optJSONObject("alipay_param");
                    if (null != jAliPayParam) {
                        payAli(jAliPayParam.optString("sign"),
                                jAliPayParam.optString("order_info"));
                    } else {
                        ToastTool.showStringRes(R.string.pay_fail_tryagain);
                    }
                } catch (JSONException e) {
                    MJLogger.logException("MjPayManage", e);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes(R.string.pay_fail_tryagain);
            }
        };
        request.execute(callback);
    }

    private void requestAliPay(String orderId) {
        AliPayRequest request = new AliPayRequest(orderId);
        MJHttpCallback<AlipayParams> callback = new MJHttpCallback<AlipayParams>() {

            @Override
            public void onSuccess(AlipayParams data) {
                // On success the server's order and goods ids replace the fields, so payAli
                // registers them.
                if (data.OK()) {
                    MJPayManage.this.orderId = data.order_id;
                    MJPayManage.this.goodsId = data.good_id;
                    payAli(data.zfb_sign.sign, data.zfb_sign.orderinfo);
                } else {
                    ToastTool.showMessage(data.getDesc());
                }
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes( R.string.pay_fail_tryagain);
            }
        };
        request.execute(callback);
    }

    private void requestSkinWxPay(String tradeNo) {
        SkinPayWxRequest request = new SkinPayWxRequest(tradeNo);
        MJBaseHttpCallback<String> callback = new MJBaseHttpCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jRc = jsonObject.optJSONObject("rc");
                    // Only rc.c equal to 0 proceeds to WeChat; any other code shows rc.p instead.
                    if (0 == jRc.optInt("c")) {
                        JSONObject jWechatParam = jsonObject.optJSONObject("wechat_param");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("noncestr", jWechatParam.optString("noncestr"));
                        // The response's package field is stored under packagestr, the key
                        // WXPay.sendPayRequest reads.
                        params.put("packagestr", jWechatParam.optString("package"));
                        params.put("prepayid", jWechatParam.optString("prepayid"));
                        params.put("timestamp", jWechatParam.optString("timestamp"));
                        String sign = jWechatParam.optString("sign");
                        payWx(sign, params);
                    } else {
                        if (jRc.optString("p") != null) {
                            ToastTool.showMessage(jRc.optString("p"));
                        }
                    }
                } catch (JSONException e) {
                    // Unlike the Alipay skin path, malformed JSON here shows the retry toast
                    // instead of only logging.
                    ToastTool.showStringRes( R.string.pay_fail_tryagain);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes(R.string.pay_fail_tryagain);
            }
        };
        request.execute(callback);
    }

    private void requestWxPay(String orderId) {
        WxPayRequest request = new WxPayRequest(orderId);
        MJHttpCallback<WxParams> callback = new MJHttpCallback<WxParams>() {
            @Override
            public void onSuccess(WxParams data) {
                if (data.OK()) {
                    MJPayManage.this.orderId = data.order_id;
                    MJPayManage.this.goodsId = data.goods_id;
                    WxParams.WxResult result = data.weixin_sign;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("noncestr", result.noncestr);
                    // The package value is fixed here rather than read from weixin_sign, unlike
                    // the skin and sign-payload paths.
                    params.put("packagestr", "Sign=WXPay");
                    params.put("prepayid", result.prepayid);
                    params.put("timestamp", result.timestamp);
                    String sign = result.sign;
                    payWx(sign, params);
                } else {
                    ToastTool.showMessage(data.getDesc());
                }
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes( R.string.pay_fail_tryagain);
            }
        };
        request.execute(callback);
    }

    /**
     * Parses {"zfb_sign":{"orderinfo":...,"sign":...}}. If either value is empty, nothing happens
     * and the listener is not called. A missing zfb_sign causes a NullPointerException that the
     * catch logs.
     */
    private void payByAliSign(String realData) {
        try {
            JSONObject json = new JSONObject(realData);
            JSONObject jSign = json.optJSONObject("zfb_sign");
            String orderinfo = jSign.optString("orderinfo");
            String sign = jSign.optString("sign");
            if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(orderinfo)) {
                payAli(sign, orderinfo);
            }
        } catch (Exception e) {
            MJLogger.logException("MjPayManage", e);
        }
    }

    private void payByWxSign(String realData) {
        StatusManager api = new StatusManager();
        // Stops early when WeChat is not available as a login channel: it shows a toast and
        // reports a cancel with "-2" without reaching the SDK.
        if (!api.isLoginChannelAvailable(LoginChannelType.WX, activity)) {
            ToastTool.showStringRes(R.string.has_not_install_wx);
            listener.onCancel(0, "-2", goodsId, orderId);
            return;
        }

        try {
            MJLogger.logDebug("pay_data", realData);
            JSONObject json = new JSONObject(realData);
            // A missing weixin_sign object makes jSign null. The resulting NullPointerException is
            // not a JSONException, so it propagates to dispatchSign, whose catch logs it.
            JSONObject jSign = json.optJSONObject("weixin_sign");

            HashMap<String, String> params = new HashMap<>();
            params.put("prepayid", jSign.optString("prepayid"));
            params.put("noncestr", jSign.optString("noncestr"));
            params.put("timestamp", jSign.optString("timestamp"));
            params.put("packagestr", jSign.optString("package"));

            String sign = jSign.optString("sign");
            payWx(sign, params);
        } catch (JSONException e) {
            MJLogger.logException("MjPayManage", e);
        }
    }

    /**
     * When decode is true, jsonData is DES-decrypted by DESUtil, then Base64-decoded and read as
     * UTF-8 JSON; otherwise it is used as is. Pay type 1 goes to the Alipay parser and 0 to the
     * WeChat parser, and any other value is dropped. Any exception, including one from decryption,
     * is only logged.
     */
    public void dispatchSign(String jsonData, @MJPayType int payType, boolean decode) {
        try {
            String realData = decode ? new String(
                    Base64.decode(DESUtil.decrypt(jsonData), Base64.DEFAULT), "UTF-8") : jsonData;
            switch (payType) {
            case 1:
                // 支付宝支付
                payByAliSign(realData);
                break;
            case 0:
                payByWxSign(realData);
                break;
            }
        } catch (Exception e) {
            MJLogger.logException("MjPayManage", e);
        }
    }

    public void payAli(String sign, String orderInfo) {
        if (this.listener != null) {
            // Registration must come before pay, because AliPay's handler looks up IAPIPay through
            // APIManager to deliver the result.
            APIManager.register(IAPIPay.class, new IAPIPayImpl(new WeakReference<>(this.listener), goodsId, orderId));
            AliPay wxPay = new AliPay(activity);
            wxPay.pay(sign, orderInfo);
        } else {
            MJLogger.logException("MjPayManage", new MJException("Pay Listener Is Null"));
        }

    }

    /**
     * Sets orderId to skuId and goodsId to title, then asks the server for sign data. Each
     * non-empty sign field in the result is decrypted and dispatched with the caller's payType, so
     * payType picks the parser, not which field is filled. A null body or result is ignored, and a
     * failure is only logged.
     */
    public void requestPaySign(String id, double price, String skuId, String title, int payType, String order_type, String extra) {
        this.orderId = skuId;
        this.goodsId = title;
        new MJPaySignRequest(id, price, skuId, payType, order_type, extra)
                .execute(new MJBaseHttpCallback<PaySignInfo>() {
                    @Override
                    protected void onSuccess(PaySignInfo data) {
                        if (data == null) {
                            return;
                        }
                        PaySignInfo.PaySignDetail result = data.result;
                        if (result == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(result.weixin_sign)) {
                            MJLogger.logInfo("MemberOrderPresenter", result.weixin_sign);
                            dispatchSign(result.weixin_sign, payType, true);
                        }

                        if (!TextUtils.isEmpty(result.zfb_sign)) {
                            dispatchSign(result.zfb_sign, payType, true);
                            MJLogger.logInfo("MemberOrderPresenter", result.zfb_sign);
                        }
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        MJLogger.logInfo("MemberOrderPresenter", Log.getStackTraceString(e));
                    }
                });
    }

    public void payWithOrder(String id, String goodsId, String url, @MJPayType int payType) {
        this.orderId = id;
        this.goodsId = goodsId;
        // url is treated as an encrypted sign payload, so it goes through the full decrypt path.
        dispatchSign(url, payType, true);
    }

    public void payWx(String sign, HashMap<String, String> params) {
        if (this.listener != null) {
            // A new WXPay is built for each payment, so the app is registered and the WeChat
            // support check is run every time.
            APIManager.register(IAPIPay.class, new IAPIPayImpl(new WeakReference<>(this.listener), goodsId, orderId));
            WXPay wxPay = new WXPay();
            wxPay.sendPayRequest(sign, params);
        } else {
            MJLogger.logException("MjPayManage", new MJException("Pay Listener Is Null"));
        }
    }

    //皮肤商店相关商品
    public void requestSkinPay(String tradeno, @MJPayType int payType) {
        // Pay type 1 goes to Alipay and 0 to WeChat; any other value does nothing.
        switch (payType) {
            case 1:
                requestSkinAliPay(tradeno);
                break;

            case 0:
                requestSkinWxPay(tradeno);
                break;
        }
    }

    public void requestPay(String orderid, @MJPayType int payType) {
        // Same mapping as requestSkinPay, but against the order endpoints, whose responses also
        // update orderId and goodsId.
        switch (payType) {
            case 1:
                requestAliPay(orderid);
                break;
            case 0:
                requestWxPay(orderid);
                break;
        }
    }
}
