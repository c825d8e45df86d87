/*
 * Authorizes with the Weibo SDK on first creation and routes the returned activity result back
 * into the SDK. Each callback maps the outcome to IAPILogin, then finishes the activity.
 */
package com.dradenix.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradenix.api.APIManager;
import com.dradenix.share.IAPILogin;
import com.dradenix.share.entity.ThirdLoginInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;

/**
 * A short-lived activity that runs the Weibo authorization and reports it through IAPILogin.
 */
public class WBLoginActivity extends Activity implements WbAuthListener {

    private IWBAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WBShareActivity.createApi(this);
        // Only a fresh start begins authorization; after recreation the pending result still
        // arrives through onActivityResult.
        if (savedInstanceState == null) {
            api.authorize(this, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        api.authorizeCallback(this, requestCode, resultCode, data);
    }

    @Override
    public void onComplete(Oauth2AccessToken token) {
        IAPILogin login = APIManager.getAPIIfReady(IAPILogin.class);
        if (login != null) {
            // A token that is null or not session-valid counts as an error, not a success.
            if (token != null && token.isSessionValid()) {
                ThirdLoginInfo info = new ThirdLoginInfo();
                info.access_token = token.getAccessToken();
                // The Weibo uid serves as the login name and the screen name as the nickname;
                // login_pwd and user_type are fixed values for this channel.
                info.login_name = token.getUid();
                info.nick = token.getScreenName();
                info.login_pwd = "skyapp";
                info.user_type = 3;
                login.onSuccess(info);
            } else {
                login.onError();
            }
        }
        // Every callback finishes the activity whether or not IAPILogin is ready, so with no
        // listener the result is dropped.
        finish();
    }

    @Override
    public void onError(UiError uiError) {
        IAPILogin login = APIManager.getAPIIfReady(IAPILogin.class);
        if (login != null) {
            login.onError();
        }
        finish();
    }

    @Override
    public void onCancel() {
        IAPILogin login = APIManager.getAPIIfReady(IAPILogin.class);
        if (login != null) {
            login.onCancel();
        }
        finish();
    }
}
