/*
 * Runs the WeChat login after the authorization code arrives. requestAccessToken exchanges the
 * code for an access token and openid, fetchUserInfo then loads the profile into a ThirdLoginInfo,
 * and notifyLogin fetches the IAPILogin service and delivers the outcome on the main thread.
 * Results are coded 1 success, 2 error and 3 cancel. Every network or parse failure ends in code 2
 * with null info.
 */
package com.dradenix.share.presenter;

import android.app.Activity;
import android.os.Looper;

import com.dradenix.api.APIListener;
import com.dradenix.api.APIManager;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.share.IAPILogin;
import com.dradenix.share.entity.ShareNewConfig;
import com.dradenix.share.entity.ThirdLoginInfo;
import com.dradenix.share.http.GetAccessTokenForWX;
import com.dradenix.share.http.GetUserInfoForWX;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class WXLoginPresenter {

    /**
     * Used only to post the result to the UI thread when notifyLogin runs off the main thread. If
     * it is null there, the result is dropped.
     */
    Activity activity;

    public WXLoginPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any code other than 1, 2 or 3 is silently ignored.
     */
    final void dispatchResult(int result, ThirdLoginInfo thirdLoginInfo, IAPILogin login) {
        switch (result) {
            case 1:
                login.onSuccess(thirdLoginInfo);
                break;
            case 2:
                login.onError();
                break;
            case 3:
                login.onCancel();
                break;
        }
    }

    /**
     * 用code请求accessToken,再获取用户信息
     */
    public void requestAccessToken(String code) {
        new GetAccessTokenForWX(ShareNewConfig.getWeixinKey(), ShareNewConfig.getWeixinSecret(), code, "authorization_code")
                .execute(new MJBaseHttpCallback<String>() {
                    @Override
                    protected void onSuccess(String json) {
                        MJLogger.logInfo("WXLoginPresenter", "wx result received");
                        try {
                            JSONObject object = new JSONObject(json);
                            // getString throws if access_token or openid is missing, for example
                            // on a WeChat error reply, so such replies are reported as code 2.
                            String accessToken = object.getString("access_token");
                            String openId = object.getString("openid");
                            fetchUserInfo(accessToken, openId);
                        } catch (JSONException e) {
                            MJLogger.logException("WXLoginPresenter", e);
                            notifyLogin(2, null);
                        }
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        notifyLogin(2, null);
                    }
                });
    }


    /**
     * Returns "" instead of throwing, so a missing profile field leaves that ThirdLoginInfo field
     * empty while the login still succeeds.
     */
    private String parseJsonField(String json, String field) {
        String value = "";
        try {
            JSONObject object = new JSONObject(json);
            value = object.getString(field);
        } catch (Exception e) {
            MJLogger.logException("WEIXIN", e);
        }
        return value;
    }


    private void fetchUserInfo(final String accessToken, final String openID) {
        new GetUserInfoForWX(accessToken, openID).execute(new MJBaseHttpCallback<String>() {
            @Override
            protected void onSuccess(String json) {
                final ThirdLoginInfo info = new ThirdLoginInfo();
                info.access_token = accessToken;
                info.login_name = openID;
                // Fixed values: the openid serves as the login name, paired with a constant
                // password and user_type 6.
                info.login_pwd = "skyapp";
                info.user_type = 6;
                info.nick = parseJsonField(json, "nickname");
                info.face = parseJsonField(json, "headimgurl");
                info.sex = parseJsonField(json, "sex");
                notifyLogin(1, info);
            }

            @Override
            protected void onFailed(MJException e) {
                notifyLogin(2, null);
            }
        });
    }


    /**
     * IAPILogin is obtained asynchronously, so its callback may arrive on any thread. On the main
     * looper the result is dispatched directly; otherwise it is posted through the activity. If
     * the service lookup fails (onError), no result is delivered at all.
     */
    public void notifyLogin(final int result, final ThirdLoginInfo info) {
        APIManager.getAPIAsync(IAPILogin.class, new APIListener<IAPILogin>() {
            @Override
            public void onSuccess(final IAPILogin login) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    dispatchResult(result, info, login);
                } else if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dispatchResult(result, info, login);
                        }
                    });
                }
            }

            @Override
            public void onError(int code) {

            }
        });
    }
}
