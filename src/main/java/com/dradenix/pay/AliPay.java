/*
 * Runs an Alipay payment off the calling thread and turns the SDK result into statistics, toasts
 * and IAPIPay callbacks. pay builds the signed order string and calls PayTask.payV2 inside a task
 * handed to MJPools. It then sends the result map to AliPayHandler as message 1. The handler logs
 * the result status and fetches the registered IAPIPay asynchronously, posting its callbacks back
 * to its own thread. It also picks a toast from the same status. The IAPIPay must be registered
 * beforehand, which MJPayManage does; if none is found, onError only logs.
 */
package com.dradenix.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dradenix.api.APIListener;
import com.dradenix.api.APIManager;
import com.dradenix.pay.iapi.IAPIPay;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Map;

public class AliPay extends PayBase {
	private Activity activity;
    /**
     * Built through Handler's no-argument constructor, so it binds to the Looper of the thread
     * that creates AliPay, and that thread needs a Looper.
     */
    private Handler handler = new AliPayHandler(this);

	public AliPay(final Activity activity) {
		this.activity = activity;
	}

	public void pay(final String sign, final String orderInfo) {
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                String info = null;
                try {
                    info = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    MJLogger.logException("AliPay", e);
                }
                // Example: orderInfo a=1 and encoded sign xyz give a=1&sign="xyz"&sign_type="RSA".
                String realSign = orderInfo + "&sign=\"" + info + "\"&" + getSignType();
                PayTask alipay = new PayTask(activity);
                MJLogger.logDebug("kai", realSign);
                Map<String, String> result = alipay.payV2(realSign, true);
                Message msg = new Message();
                // 1 is the only message code the handler acts on.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
	}

	private String getSignType() {
		String sign_type = "sign_type=\"RSA\"";
		return sign_type;
	}

	static class AliPayHandler extends Handler {
		/**
		 * A soft reference lets AliPay be collected; once it is, handleMessage ignores the result.
		 */
		private SoftReference<AliPay> payRef;

		public AliPayHandler(AliPay pay) {
			payRef = new SoftReference<>(pay);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != payRef && null != payRef.get() && msg.what == 1) {
				PayResult result = new PayResult((Map<String, String>) msg.obj);
                String resultCode = result.getResultStatus();
                EventManager.getInstance().logEventWithJson(EVENT_TAG.USER_PAY_BACK, "0",
                        EventParams.getProperty(resultCode));
				APIManager.getAPIAsync(IAPIPay.class, new APIListener<IAPIPay>() {
					@Override
					public void onSuccess(final IAPIPay pay) {
                        // post queues the callbacks onto this handler's thread, whichever thread
                        // delivers the API lookup.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                MJLogger.logInfo("AliPay", resultCode);
                                // 9000 calls onSuccess, 6001 calls onCancel, and anything else,
                                // including 8000, calls onFailed. onJsPayCallback then gets
                                // success 1 only for 9000. The leading 1 is the Alipay pay type.
                                int success = 0;
                                if ("9000".equals(resultCode)) {
                                    success = 1;
                                    pay.onSuccess(1, resultCode);
                                } else if ("6001".equals(resultCode)) {
                                    pay.onCancel(1, resultCode);
                                } else {
                                    pay.onFailed(1, resultCode);
                                }
                                pay.onJsPayCallback(1, resultCode, result.getResult(), result.getMemo(), success);
                            }
                        });
					}

					@Override
					public void onError(int errorCode) {
                        MJLogger.logInfo("AliPay", "onAPIAcquireFailed:" + errorCode);
					}
				});

				// resultCode 为“9000”代表支付成功
				if (TextUtils.equals(resultCode, "9000")) {
					ToastTool.showStringRes(R.string.pay_success);
				} else {
					// “8000”代表还在等待支付结果确认
					if (TextUtils.equals(resultCode, "8000")) {
						ToastTool.showStringRes(R.string.pay_result_wait);
					} else if (TextUtils.equals(resultCode, "6001")) {
						// "6001"：cancel
						ToastTool.showStringRes(R.string.pay_fail_cancel);
					} else {
						ToastTool.showStringRes(R.string.pay_fail_tryagain);
					}

				}
			}
		}
	}
}
