/*
 * Shares one ShareRealContent to Weibo. onCreate builds the message on a pool thread and sends it
 * from the UI thread. The SDK's result comes back through onActivityResult into the
 * WbShareCallback methods, and each of those reports to IAPIShare and finishes. createApi is
 * shared with WBLoginActivity, so both register the same app key, redirect URL and scope.
 */
package com.dradenix.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradenix.api.APIManager;
import com.dradenix.share.IAPIShare;
import com.dradenix.share.entity.ShareNewConfig;
import com.dradenix.share.entity.ShareRealContent;
import com.dradenix.share.presenter.WBSharePresenter;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.thread.MJPools;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * A short-lived activity that shares "shareContent" to Weibo and reports the outcome through
 * IAPIShare.
 */
public class WBShareActivity extends Activity implements WbShareCallback {

    static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    static final String SCOPE = "all";

    private IWBAPI api;

    /**
     * Makes a new IWBAPI on every call and registers it with the application context, so each
     * activity holds its own instance.
     */
    static IWBAPI createApi(Activity activity) {
        IWBAPI api = WBAPIFactory.createWBAPI(activity);
        api.registerApp(AppDelegate.getAppContext(), new AuthInfo(activity, ShareNewConfig.getSinaKey(), REDIRECT_URL, SCOPE));
        return api;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = createApi(this);
        final ShareRealContent content = (ShareRealContent) getIntent().getSerializableExtra("shareContent");
        // The content is read before this check, but a recreated activity sends nothing again; it
        // only waits for the pending result.
        if (savedInstanceState != null) {
            return;
        }
        if (content == null) {
            // Missing content is reported as a share error and closes the activity at once.
            onError(null);
            return;
        }
        // the message may shorten the link over the network: built off the UI thread
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                final WeiboMultiMessage message = new WBSharePresenter().buildMultiMessage(content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // api was assigned before the task was queued, so it is never null here.
                        api.shareMessage(WBShareActivity.this, message, false);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the SDK's result to this activity's callbacks, and each of them finishes the
        // activity.
        api.doResultIntent(data, this);
    }

    @Override
    public void onComplete() {
        IAPIShare share = APIManager.getAPIIfReady(IAPIShare.class);
        if (share != null) {
            share.onSuccess();
        }
        finish();
    }

    @Override
    public void onError(UiError uiError) {
        IAPIShare share = APIManager.getAPIIfReady(IAPIShare.class);
        if (share != null) {
            share.onError();
        }
        finish();
    }

    @Override
    public void onCancel() {
        IAPIShare share = APIManager.getAPIIfReady(IAPIShare.class);
        if (share != null) {
            share.onCancel();
        }
        finish();
    }
}
