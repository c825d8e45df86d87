/*
 * Receives the result of a WeChat payment and reports it back to the app, and it finishes itself
 * as soon as a response arrives. handleIntent routes the incoming intent to onReq or onResp, from
 * onCreate for the first intent and from onNewIntent for later ones. onResp logs and records the
 * error code, then fetches the pay API asynchronously and maps the code to a toast and to one of
 * the cancel, success or failure callbacks. In every case it then calls the JS pay callback.
 */
package com.dradenix.mjweather.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradenix.api.APIListener;
import com.dradenix.api.APIManager;
import com.dradenix.pay.R;
import com.dradenix.pay.iapi.IAPIPay;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_wx_pay_result_activity);

        // The API object is created once per activity instance, and onNewIntent reuses it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newer intent, not
        // the one that started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(final BaseResp resp) {
        MJLogger.info("WXPayEntryActivity", resp.errCode + ":" + resp.openId + ":" + resp.transaction);
        // The raw error code is recorded before the pay API is fetched, so the event is sent even
        // if that fetch later fails.
        EventManager.getInstance().onEvent(EVENT_TAG.USER_PAY_BACK, "1", EventParams.getProperty(resp.errCode));
        APIManager.getAPIAsync(IAPIPay.class, new APIListener<IAPIPay>() {
            @Override
            public void onSuccess(final IAPIPay pay) {
                // The toasts and pay callbacks are posted to the UI thread. The response is
                // captured as a final local, so it is still readable after the activity has
                // finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only ERR_OK sets this flag, and it becomes the trailing 1 or 0 argument
                        // of the JS callback.
                        boolean isOK = false;
                        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                            ToastTool.showStringRes(R.string.pay_fail_cancel);
                            pay.onCancel(0, String.valueOf(resp.errCode));
                        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                            ToastTool.showStringRes(R.string.pay_success);
                            isOK = true;
                            pay.onSuccess(0, String.valueOf(resp.errCode));
                        } else {
                            ToastTool.showStringRes(R.string.pay_fail_tryagain);
                            pay.onFailed(0, String.valueOf(resp.errCode));
                        }
                        // This runs after whichever branch ran, so a JS listener receives every
                        // outcome, including cancel.
                        pay.onJsPayCallback(0, String.valueOf(resp.errCode), "", "", isOK ? 1 : 0);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                // When the pay API cannot be obtained, the code is only logged: no toast appears
                // and no pay callback fires.
                MJLogger.info("WXPayEntryActivity", "onAPIAcquireFailed:" + errorCode);
            }
        });
        // The activity finishes right away without waiting for the asynchronous API fetch; the
        // result is delivered later through the captured response.
        this.finish();
    }
}
