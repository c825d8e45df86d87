/*
 * Runs a login through an OAuth SDK reached only by reflection, fetches the user's profile and
 * reports the outcome to the IAPILogin service. startLogin loads the SDK classes, reads the scope
 * constants and profile path, configures an authorize object and starts the token request. A
 * background task waits on the returned future, and onPostExecute copies the token, MAC key and
 * algorithm into miInfo before callOpenApi requests the profile. A second background task parses
 * the profile into miInfo, and buildLoginInfo turns it into a ThirdLoginInfo. Success and error
 * results go through dispatchLoginResult, which delivers them on the main thread.
 */
package com.dradenix.share.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.dradenix.api.APIListener;
import com.dradenix.api.APIManager;
import com.dradenix.share.IAPILogin;
import com.dradenix.share.entity.MiInfo;
import com.dradenix.share.entity.ThirdLoginInfo;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MILoginManager {

    /**
     * Passed to the SDK to start authorization and used to post results to the UI thread; it is
     * package-visible.
     */
    Activity activity;

    /**
     * Recreated by each startLogin, given token data after authorization and profile data after
     * the profile call; buildLoginInfo reads it last.
     */
    private MiInfo miInfo;

    /**
     * Resolved in startLogin. A null openAuthClass, openAuthFutureClass or openAuthResultsClass
     * makes the step that needs it end with an error result.
     */
    private Class<?> openAuthClass;
    private Class<?> openAuthFutureClass;
    private Class<?> openAuthResultsClass;
    private Class<?> openAuthConstantsClass;

    /**
     * Default scope values used when the SDK constants can't be read; because the array is static,
     * values written by startLogin are shared by all instances.
     */
    private static final int[] scopes = {1, 3};
    private int scopeProfile = 1;
    private int scopeOpenId = 3;
    /**
     * Replaced by the SDK's OPEN_API_PATH_PROFILE value when startLogin can read it.
     */
    private String openApiPathProfile = "/user/profile";

    public MILoginManager(Activity activity){
        this.activity = activity;
    }

    /**
     * Code 1 calls onSuccess with info, 3 calls onCancel and 2 calls onError; any other code calls
     * nothing. This class itself only dispatches 1 and 2.
     */
    final void notifyLoginResult(final int resultCode, final ThirdLoginInfo info, final IAPILogin login){
        switch (resultCode) {
            case LOGIN_SUCCESS:
                login.onSuccess(info);
                break;
            case 3:
                login.onCancel();
                break;
            case LOGIN_ERROR:
                login.onError();
                break;
        }
    }

    private ThirdLoginInfo buildLoginInfo(){
        // Must run after both the token step and the profile step have filled miInfo; the numeric
        // user id becomes login_name as decimal text.
        ThirdLoginInfo info = new ThirdLoginInfo();
        info.access_token = miInfo.getAccessToken();
        info.login_name = miInfo.getUserId() + "";
        info.login_pwd = "weather";
        info.user_type = 8;
        info.nick = miInfo.getNick();
        info.face = miInfo.getIcon();
        return info;
    }

    private void callOpenApi(Context context, String accessToken, String macKey, String macAlgorithm){
        Object accessFuture = null;
        Object openAuthObject;
        // Without the authorize class no profile request can be made, so the login ends with an
        // error.
        if(openAuthClass == null){
            dispatchLoginResult(LOGIN_ERROR, null);
            return;
        }
        try {
            // A fresh authorize object is created for this call, and the app id is passed as 0.
            openAuthObject = openAuthClass.newInstance();
            Method callOpenApi = openAuthClass.getMethod("callOpenApi", new Class[]{Context.class, long.class, String.class, String.class, String.class, String.class});
            long appId = 0L;
            String openApiPath = openApiPathProfile;
            accessFuture = callOpenApi.invoke(openAuthObject, new Object[]{context, appId, openApiPath, accessToken, macKey, macAlgorithm});
        } catch (InstantiationException e) {
            MJLogger.e(LOG_TAG, e);
        } catch (IllegalAccessException e) {
            MJLogger.e(LOG_TAG, e);
        } catch (NoSuchMethodException e) {
            MJLogger.e(LOG_TAG, e);
        } catch (InvocationTargetException e) {
            MJLogger.e(LOG_TAG, e);
        }
        if(accessFuture == null){
            dispatchLoginResult(LOGIN_ERROR, null);
            return;
        }
        final Object capturedResponse = accessFuture;
        // Waiting on the SDK future blocks, so it happens in a background task and the result is
        // reported from onPostExecute.
        new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL) {
            @Override
            protected Boolean doInBackground(Void... params) {
                String respStr = null;
                // getFutureResult returns null on any failure; the cast expects the future to
                // yield the response body as a String.
                respStr = (String)getFutureResult(capturedResponse);
                if(respStr != null){
                    try {
                        JSONObject resp = new JSONObject(respStr);
                        JSONObject data = resp.optJSONObject("data");
                        if(data == null){
                            return false;
                        }
                        String nick = data.optString("miliaoNick", "");
                        long id = data.optLong("userId", 0);
                        String icon = data.optString("miliaoIcon", "");
                        // All three values must be present. For example, data with userId 0 is
                        // rejected even when nick and icon are set, and miInfo is left unchanged.
                        if(!TextUtils.isEmpty(nick) && (id != 0) && !TextUtils.isEmpty(icon)){
                            miInfo.setNick(nick);
                            miInfo.setUserId(id);
                            miInfo.setIcon(icon);
                            return true;
                        }else{
                            return false;
                        }
                    } catch (JSONException e) {
                        MJLogger.e(LOG_TAG, e);
                        return false;
                    }
                }else{
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs after doInBackground; only a fully parsed profile leads to a success
                // result.
                if(result){
                    ThirdLoginInfo info = buildLoginInfo();
                    dispatchLoginResult(LOGIN_SUCCESS, info);
                }else{
                    dispatchLoginResult(LOGIN_ERROR, null);
                }
            }
        }.execute(ThreadType.CPU_THREAD);
    }

    private Object getFutureResult(Object future){
        if(openAuthFutureClass == null){
            return null;
        }
        try {
            // getResult is called by reflection and blocks until the SDK finishes; any exception
            // it throws is logged and turned into null.
            return openAuthFutureClass.getMethod("getResult").invoke(future);
        } catch (Exception e) {
            MJLogger.e(LOG_TAG, e);
            return null;
        }
    }

    private void dispatchLoginResult(final int resultCode, final ThirdLoginInfo info){
        // The login service is looked up asynchronously; if the lookup fails, onError does nothing
        // and no login callback is made.
        APIManager.getAPIAsync(IAPILogin.class, new APIListener<IAPILogin>() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onSuccess(final IAPILogin login) {
                // Off the main thread the result is posted through activity; with a null activity
                // it is not delivered.
                boolean isUIThread = Looper.getMainLooper() == Looper.myLooper();
                if (isUIThread) {
                    notifyLoginResult(resultCode, info, login);
                } else if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyLoginResult(resultCode, info, login);
                        }
                    });
                }
            }
        });
    }

    /**
     * Each call recreates miInfo and resolves the SDK classes again before starting authorization
     * with activity.
     */
    public void startLogin() {
        try {
            miInfo = new MiInfo();
            openAuthClass = Class.forName("com.xiaomi.account.openauth.XiaomiOAuthorize");
            openAuthFutureClass = Class.forName("com.xiaomi.account.openauth.XiaomiOAuthFuture");
            openAuthResultsClass = Class.forName("com.xiaomi.account.openauth.XiaomiOAuthResults");
            openAuthConstantsClass = Class.forName("com.xiaomi.account.openauth.XiaomiOAuthConstants");

            // The constants are static fields, so the Class object passed to getInt and get serves
            // only as the receiver argument. A NoSuchFieldException stops the reading, so values
            // read earlier stay and later ones keep their defaults.
            if(openAuthConstantsClass != null){
                Field scopeProfile = openAuthConstantsClass.getField("SCOPE_PROFILE");
                if(scopeProfile != null){
                    this.scopeProfile = scopeProfile.getInt(openAuthConstantsClass);
                    this.scopes[0] = this.scopeProfile;
                }
                Field scopeOpenId = openAuthConstantsClass.getField("SCOPE_OPEN_ID");
                if(scopeOpenId != null){
                    this.scopeOpenId = scopeOpenId.getInt(openAuthConstantsClass);
                    this.scopes[1] = this.scopeOpenId;
                }

                Field fieldOpenApiPathProfile = openAuthConstantsClass.getField("OPEN_API_PATH_PROFILE");
                if(fieldOpenApiPathProfile != null){
                    this.openApiPathProfile = fieldOpenApiPathProfile.get(openAuthConstantsClass).toString();
                }
            }
        } catch (ClassNotFoundException e){
            MJLogger.e(LOG_TAG, e);
        } catch (IllegalAccessException e) {
            MJLogger.e(LOG_TAG, e);
        } catch (NoSuchFieldException e) {
            MJLogger.e(LOG_TAG, e);
        }

        // Without the SDK, startLogin ends with an error result.
        if(openAuthClass == null){
            dispatchLoginResult(LOGIN_ERROR, null);
            return;
        }
        Object openAuthObject = null;
        Object future = null;
        try {
            openAuthObject = openAuthClass.newInstance();
            Method setAppId = openAuthClass.getMethod("setAppId", long.class);
            long appId = 0L;
            // The setters are called before startGetAccessToken so the request is built with this
            // app id, redirect and scopes.
            setAppId.invoke(openAuthObject, appId);

            Method setRedirectUrl = openAuthClass.getMethod("setRedirectUrl", String.class);
            setRedirectUrl.invoke(openAuthObject, "http://www.weather.example");
            Method setScope = openAuthClass.getMethod("setScope", int[].class);
            // The int array is wrapped so it is passed as the single int[] argument of setScope.
            setScope.invoke(openAuthObject, new Object[]{scopes});
            Method startGetAccessToken = openAuthClass.getMethod("startGetAccessToken", Activity.class);
            future = startGetAccessToken.invoke(openAuthObject, activity);
        } catch (InstantiationException e) {
            MJLogger.e(LOG_TAG, e);
        } catch (IllegalAccessException e) {
            MJLogger.e(LOG_TAG, e);
        } catch (NoSuchMethodException e) {
            MJLogger.e(LOG_TAG, e);
        } catch (InvocationTargetException e) {
            MJLogger.e(LOG_TAG, e);
        }

        // If the token request could not be started, startLogin returns here without dispatching
        // any result.
        if(future == null){
            return;
        }
        final Object capturedFuture = future;
        new MJAsyncTask<Void, Void, Object>(ThreadPriority.NORMAL) {
            @Override
            protected Object doInBackground(Void... params) {
                // Blocks until the user finishes or leaves authorization.
                return getFutureResult(capturedFuture);
            }

            @Override
            protected void onPostExecute(Object result) {
                if(result == null || openAuthResultsClass == null){
                    dispatchLoginResult(LOGIN_ERROR, null);
                    return;
                }
                String accessToken = null;
                String macKey = null;
                String macAlgorithm = null;
                // Starting as true means any reflection failure while reading the results ends in
                // an error result.
                boolean hasError = true;
                try {
                    Method hasErrorMethod = openAuthResultsClass.getMethod("hasError");
                    hasError = (Boolean) hasErrorMethod.invoke(result);

                    Method getErrorMessageMethod = openAuthResultsClass.getMethod("getErrorMessage");
                    String errorMessage = (String) getErrorMessageMethod.invoke(result);

                    Method getAccessTokenMethod = openAuthResultsClass.getMethod("getAccessToken");
                    accessToken = (String) getAccessTokenMethod.invoke(result);

                    Method getMacKeyMethod = openAuthResultsClass.getMethod("getMacKey");
                    macKey = (String) getMacKeyMethod.invoke(result);

                    Method getMacAlgorithmMethod = openAuthResultsClass.getMethod("getMacAlgorithm");
                    macAlgorithm = (String) getMacAlgorithmMethod.invoke(result);
                } catch (IllegalAccessException e) {
                    MJLogger.e(LOG_TAG, e);
                } catch (NoSuchMethodException e) {
                    MJLogger.e(LOG_TAG, e);
                } catch (InvocationTargetException e) {
                    MJLogger.e(LOG_TAG, e);
                }
                if(hasError){
                    dispatchLoginResult(LOGIN_ERROR, null);
                    return;
                }else{
                    // Only the access token is later copied into ThirdLoginInfo by buildLoginInfo.
                    miInfo.setAccessToken(accessToken);
                    miInfo.setMacKey(macKey);
                    miInfo.setMacAlgorithm(macAlgorithm);
                }

                // Runs on the main thread after the token step; callOpenApi starts the second
                // background task for the profile.
                callOpenApi(activity, accessToken, macKey, macAlgorithm);
            }
        }.execute(ThreadType.CPU_THREAD);

    }

    private static final String LOG_TAG = "MiLogin";
    /**
     * These codes match the cases in notifyLoginResult, where 3 means cancel.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_ERROR = 2;

}
