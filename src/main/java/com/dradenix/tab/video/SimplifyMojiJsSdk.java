/*
 * Exposes native app functions to JavaScript in a VideoEnabledWebView through named bridge
 * handlers that are gated by a permission list fetched for each app. A page first calls
 * "JsMoji:config" with an appId. registerConfigHandler sends that appId in a PermisionRequest, and
 * only when the response is OK does it run registerJsHandlers on the same webView before replying
 * code "1". Each gated handler checks whether its method name appears in the matching category
 * list of that response; if not, it replies with a shared permission-denied JSON. A separate
 * JsMojiSecret list decides, per method, the boolean passed to the data builders. syncSession
 * pushes the login session and sns id into page-side JavaScript functions.
 */
package com.dradenix.tab.video;

import android.content.Context;
import android.content.Intent;

import com.dradenix.base.MJActivity;
import com.dradenix.http.h5.JsPermissionReturnData;
import com.dradenix.http.h5.PermisionRequest;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.open.OpenNewPage;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.bridge.BridgeHandler;
import com.dradenix.webview.bridge.CallBackFunction;
import com.dradenix.webview.event.PayListener;
import com.dradenix.webview.jsfunction.DownLoadApp;
import com.dradenix.webview.jsfunction.JsPay;
import com.dradenix.webview.jsfunction.MojiBase;
import com.dradenix.webview.jsfunction.MojiClearStorage;
import com.dradenix.webview.jsfunction.MojiLocation;
import com.dradenix.webview.jsfunction.MojiShare;
import com.dradenix.webview.jsfunction.GarveNia;
import com.dradenix.webview.pickcity.PickCityActivity;
import com.dradenix.webview.webview.VideoEnabledWebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimplifyMojiJsSdk {

    /**
     * View that registerConfigHandler attaches the config handler to and that syncSession drives;
     * a successful config call also registers the full handler set on it.
     */
    private VideoEnabledWebView webView;
    /**
     * Receives "JsMojiCallNative:callNative" payloads and may be null, in which case that handler
     * replies with an error message instead.
     */
    private SimplifyMojiJsSdk.OnCallNativeListener listener;
    /**
     * Serves data lookups, often through its application context, and, when it is an MJActivity,
     * finishing the page or starting activities; handlers that need an activity return early or
     * skip that step when it is not one.
     */
    Context context;

    /**
     * Only stores the references; no handler is registered until registerConfigHandler is called.
     */
    public SimplifyMojiJsSdk(Context context, VideoEnabledWebView mWebView, SimplifyMojiJsSdk.OnCallNativeListener mListener) {
        webView = mWebView;
        listener = mListener;
        this.context = context;
    }

    /**
     * Returns true when methodName equals some JsMojiSecret entry after that entry is trimmed; a
     * null or empty list gives false. Example: list [" weatherNow "] with "weatherNow" gives true,
     * while "weathernow" gives false because the comparison is case-sensitive.
     */
    private Boolean hasSecret(JsPermissionReturnData.JsPermissionData jsPermissionData, String methodName) {
        Boolean hasSecret = false;
        if (jsPermissionData.JsMojiSecret == null || jsPermissionData.JsMojiSecret.size() == 0) {
            return hasSecret;
        }
        // The loop keeps scanning after a match, so duplicate entries change nothing.
        for (int i = 0; i < jsPermissionData.JsMojiSecret.size(); i++) {
            if (jsPermissionData.JsMojiSecret.get(i).trim().equals(methodName)) {
                hasSecret = true;
            }
        }
        return hasSecret;
    }

    /**
     * Every category list is read from jsPermissionReturnData.result once here and captured by the
     * handlers below, so each decision depends on the response passed in. Handlers call contains
     * on their lists directly, so result and each category list they use are expected to be
     * non-null.
     */
    public void registerJsHandlers(final JsPermissionReturnData jsPermissionReturnData, final VideoEnabledWebView view) {
        // One denial reply is shared by every gated handler; it is never modified after this
        // block.
        final JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("msg", "你没有权限哦！！！");
        } catch (JSONException e) {
            MJLogger.e("SimplifyMojiJsSdk", e);
        }

        final JsPermissionReturnData.JsPermissionData jsPermissionData = jsPermissionReturnData.result;
        final List<String> JsMojiBase = jsPermissionData.JsMojiBase;
        // Handler names take the form "Category:method"; the permission check looks up only the
        // method part, in that category's list.
        view.registerHandler("JsMojiBase:appUserId", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                // A new MojiBase is built on every call, so nothing is cached between calls.
                MojiBase mojiBase = new MojiBase(context);
                if (JsMojiBase.contains("appUserId")) {
                    // hasSecret uses the same method name to choose which variant of the user info
                    // JSON is returned.
                    callBackFunction.callBack(mojiBase.getUserInfoJson(hasSecret(jsPermissionData, "appUserId")));
                    return;
                } else {
                    callBackFunction.callBack(msgJson.toString());
                    return;
                }
            }
        });
        view.registerHandler("JsMojiBase:appMac", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                MojiBase mojiBase = new MojiBase(context);
                if (JsMojiBase.contains("appMac")) {
                    // MAC and identifier data are released only when "appMac" is listed; hasSecret
                    // picks the variant.
                    callBackFunction.callBack(mojiBase.getMacAndIdentifyJson(hasSecret(jsPermissionData, "appMac")));
                    return;
                } else {
                    callBackFunction.callBack(msgJson.toString());
                    return;
                }
            }
        });
        view.registerHandler("JsMojiBase:appInformation", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                MojiBase mojiBase = new MojiBase(context);
                if (JsMojiBase.contains("appInformation")) {
                    // Device info follows the same gate-then-variant pattern as the other
                    // JsMojiBase calls.
                    callBackFunction.callBack(mojiBase.getDeviceInfoJson(hasSecret(jsPermissionData, "appInformation")));
                    return;
                } else {
                    callBackFunction.callBack(msgJson.toString());
                    return;
                }
            }
        });


        // Weather handlers build a fresh GarveNia with no context on each call and answer
        // synchronously.
        final List<String> JsGarveNia = jsPermissionData.JsGarveNia;
        view.registerHandler("JsGarveNia:weatherNow", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                GarveNia garveNia = new GarveNia();
                if (JsGarveNia.contains("weatherNow")) {
                    callBackFunction.callBack(garveNia.getCurrentWeather(hasSecret(jsPermissionData, "weatherNow")));
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });
        view.registerHandler("JsGarveNia:weatherFuture", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                GarveNia garveNia = new GarveNia();
                if (JsGarveNia.contains("weatherFuture")) {
                    callBackFunction.callBack(garveNia.getForecastDay(hasSecret(jsPermissionData, "weatherFuture")));
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });
        view.registerHandler("JsGarveNia:weatherToday", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                GarveNia garveNia = new GarveNia();
                if (JsGarveNia.contains("weatherToday")) {
                    // "weatherToday" answers with the hourly forecast from getForecastHour.
                    callBackFunction.callBack(garveNia.getForecastHour(hasSecret(jsPermissionData, "weatherToday")));
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });


        // Location handlers below read this list, except locationH5, which answers from a live
        // location request.
        final List<String> JsMojiLocation = jsPermissionData.JsMojiLocation;
        view.registerHandler("JsMojiLocation:locationUser", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                if (JsMojiLocation.contains("locationUser")) {
                    callBackFunction.callBack(MojiLocation.getCurrentCityInfo(hasSecret(jsPermissionData, "locationUser")));
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });
        view.registerHandler("JsMojiLocation:locationGps", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                if (JsMojiLocation.contains("locationGps")) {
                    // GPS info needs the application context; the secret flag again chooses the
                    // output variant.
                    callBackFunction.callBack(MojiLocation.getLocationInfo(context.getApplicationContext(), hasSecret(jsPermissionData, "locationGps")));
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });

        // Answers asynchronously: the bridge callback fires from the location listener, not from
        // handle.
        view.registerHandler("JsMojiLocation:locationH5", new BridgeHandler() {
            private final JSONObject result = new JSONObject();

            @Override
            public void handle(String data, final CallBackFunction function) {
                // A new manager is created for each call and stopped in both outcomes, so
                // overlapping calls each run their own location request.
                MJLocationManager mLocationManager = new MJLocationManager();
                mLocationManager.locateFrom(context.getApplicationContext(), MJLocationSource.MOJI_LOCATION, new MJLocationListener() {

                    @Override
                    public void onLocateSuccess(MJLocation mojiLocation) {

                        try {
                            // Success reply: code "1", a fixed success message, and data.city_id
                            // taken from the located city.
                            result.put("code", "1");
                            result.put("msg", "成功定位");
                            JSONObject data = new JSONObject();
                            data.put("city_id", mojiLocation.getMJCityID());
                            result.put("data", data);
                        } catch (JSONException e) {
                            MJLogger.e("SimplifyMojiJsSdk", e);
                        }
                        // Stopping before replying ends the location request once a single answer
                        // has been produced.
                        mLocationManager.stop();
                        function.callBack(result.toString());
                    }

                    @Override
                    public void onLocateError(MJLocation mojiLocation) {
                        try {
                            result.put("code", "0");
                            // On error the msg is the location's error info, or the literal "null"
                            // when no location object arrives.
                            result.put("msg", mojiLocation == null ? "null" : mojiLocation.getErrorInfo());
                        } catch (JSONException e) {
                            MJLogger.e("SimplifyMojiJsSdk", e);
                        }
                        mLocationManager.stop();
                        function.callBack(result.toString());
                    }

                    // Only success and error produce a reply; other data events are ignored.
                    @Override
                    public void onOtherDataReady(MJLocation mojiLocation) {

                    }
                });
            }
        });
        view.registerHandler("JsMojiLocation:getCityList", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                if (JsMojiLocation.contains("getCityList")) {
                    // The secret flag for the city list is looked up under "locationGps".
                    callBackFunction.callBack(MojiLocation.getCityList(context.getApplicationContext(), hasSecret(jsPermissionData, "locationGps")));
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });

        view.registerHandler("JsMojiLocation:getCityChoose", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                if (JsMojiLocation.contains("getCityChoose")) {
                    // The picker opens only when context is an MJActivity that reports being
                    // resumed; otherwise nothing happens and no reply is sent.
                    if (!(context instanceof MJActivity)) {
                        return;
                    }
                    MJActivity act = (MJActivity) context;
                    if (act.isResum()) {
                        Intent intent = new Intent(act, PickCityActivity.class);
                        // The chosen city returns through the activity's onActivityResult with
                        // request code 3345; this handler never calls callBackFunction on the
                        // allowed path.
                        act.startActivityForResult(intent, 3345);
                        MJLogger.d("PickCity", "handler: open city");
                    }
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });


        final List<String> shareList = jsPermissionData.JsMojiShare;
        view.registerHandler("JsMojiShare:share", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                if (shareList.contains("share")) {
                    // The raw bridge data is handed on unchanged, and MojiShare's return string
                    // becomes the reply.
                    callBackFunction.callBack(MojiShare.shareData(data));
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });

        final List<String> showPageList = jsPermissionData.JsMojiShowPage;
        view.registerHandler("JsMojiShowPage:openPage", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                // Opening a page sends no reply on the allowed path; only a denial gets an answer.
                if (showPageList.contains("openPage")) {
                    OpenNewPage openNewPage = new OpenNewPage(context);
                    openNewPage.jumpToNewPage(data);
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });


        final List<String> payList = jsPermissionData.JsMojiPay;
        view.registerHandler("JsMojiPay:pay", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                if (payList.contains("pay")) {
                    // JsPay needs an MJActivity; with any other context the call returns without
                    // replying.
                    if (!(context instanceof MJActivity)) {
                        return;
                    }
                    JsPay jspay = new JsPay((MJActivity) context);
                    // The reply is deferred: the callback is kept by the pay listener and sent
                    // with whatever string onPayResult delivers.
                    jspay.setPayListener(new PayListener() {
                        @Override
                        public void onPayResult(String preData) {
                            callBackFunction.callBack(preData);
                        }

                    });
                    jspay.startPay(data);

                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });

        final List<String> clearStorageList = jsPermissionData.JsMojiClearStorage;
        view.registerHandler("JsMojiClearStorage:clearStorage", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                if (clearStorageList.contains("clearStorage")) {
                    // clearStorage receives the view passed to registerJsHandlers, not the webView
                    // field.
                    callBackFunction.callBack(MojiClearStorage.clearStorage(view, context.getApplicationContext()));
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });

        final List<String> downloadList = jsPermissionData.JsMojiDownloadBase;
        view.registerHandler("JsMojiDownloadBase:download", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                // DownLoadApp is started with the raw data and checks Wi-Fi itself; this handler
                // never replies, allowed or not.
                if (downloadList.contains("download")) {
                    DownLoadApp downLoadApp = new DownLoadApp(context.getApplicationContext());
                    downLoadApp.startDownloadWithWifiCheck(data);
                }
            }
        });

        final List<String> titlebarList = jsPermissionData.JsMojiTitlebar;
        view.registerHandler("JsMojiTitlebar:back", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                if (titlebarList.contains("back")) {
                    // Goes back in web history when possible, otherwise finishes the hosting
                    // activity; the success reply is sent in every allowed case, even when neither
                    // step runs.
                    if (view != null) {
                        if (view.canGoBack()) {
                            view.goBack();
                        } else {
                            if (context instanceof MJActivity) {
                                ((MJActivity) context).finish();
                            }
                        }
                    }
                    // Success reply uses a numeric code 1, while config and location replies use
                    // string codes.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 1);
                        json.put("msg", "success");
                    } catch (JSONException e) {
                        MJLogger.e("SimplifyMojiJsSdk", e);
                    }
                    callBackFunction.callBack(json.toString());
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });

        // Reads the same JsMojiTitlebar list as titlebarList.
        final List<String> titlebarList2 = jsPermissionData.JsMojiTitlebar;
        view.registerHandler("JsMojiTitlebar:pageClose", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction callBackFunction) {
                if (titlebarList2.contains("pageClose")) {
                    // The activity is finished first, and the success reply is still sent through
                    // the bridge afterwards.
                    if (context instanceof MJActivity) {
                        ((MJActivity) context).finish();
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 1);
                        json.put("msg", "success");
                    } catch (JSONException e) {
                        MJLogger.e("SimplifyMojiJsSdk", e);
                    }
                    callBackFunction.callBack(json.toString());
                } else {
                    callBackFunction.callBack(msgJson.toString());
                }
            }
        });

        // 调用native方法
        view.registerHandler("JsMojiCallNative:callNative", new BridgeHandler() {

            @Override
            public void handle(String data, CallBackFunction function) {
                // Consults no permission list; the listener's return string is sent back as-is, so
                // the listener defines the reply format.
                if (listener != null) {
                    function.callBack(listener.onCallNative(data));
                } else {
                    // Without a listener, the page gets a JSON message saying the listener is
                    // empty rather than no reply.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("msg", "listener为空");
                    } catch (JSONException e) {
                        MJLogger.e("SimplifyMojiJsSdk", e);
                    }
                    function.callBack(json.toString());
                }

            }

        });
    }

    /**
     * Installs the single entry point on webView and should be called before the page calls
     * "JsMoji:config"; all other handlers exist only after a successful config call.
     */
    public void registerConfigHandler() {
        webView.registerHandler("JsMoji:config", new BridgeHandler() {
            @Override
            public void handle(String data, final CallBackFunction callBackFunction) {

                final JSONObject json = new JSONObject();
                JSONObject jsonObject = null;
                try {
                    // Malformed or null data leaves jsonObject null; catching Exception covers
                    // every parse failure and leads to the "false" reply below.
                    jsonObject = new JSONObject(data);
                } catch (Exception e) {
                    MJLogger.e("SimplifyMojiJsSdk", e);
                }

                // Example: data "{}" or "abc" both get {"code":"false"} and register nothing.
                if (jsonObject == null || !jsonObject.has("appId")) {
                    try {
                        json.put("code", "false");
                        callBackFunction.callBack(json.toString());
                    } catch (Exception e) {
                        MJLogger.e("SimplifyMojiJsSdk", e);
                    }
                } else {
                    String appId = jsonObject.optString("appId");
                    try {
                        // The appId is sent unchanged; the server's response decides which methods
                        // the page may call.
                        PermisionRequest mRequest = new PermisionRequest(appId);
                        mRequest.execute(new MJHttpCallback<JsPermissionReturnData>() {
                            @Override
                            public void onSuccess(JsPermissionReturnData jsPermissionReturnData) {

                                // Registering before replying means JavaScript that calls a
                                // handler right after the config reply already finds it.
                                if (jsPermissionReturnData.OK()) {
                                    try {
                                        //先注册
                                        registerJsHandlers(jsPermissionReturnData, webView);
                                        //成功才有code 1
                                        json.put("code", "1");
                                        callBackFunction.callBack(json.toString());
                                    } catch (JSONException e) {
                                        MJLogger.e("SimplifyMojiJsSdk", e);
                                    }
                                } else {
                                    // On a non-OK response the description is shown as a toast and
                                    // the page gets code "false".
                                    ToastTool.showMessage(jsPermissionReturnData.getDesc());
                                    try {
                                        json.put("code", "false");
                                        callBackFunction.callBack(json.toString());
                                    } catch (JSONException e) {
                                        MJLogger.e("SimplifyMojiJsSdk", e);
                                    }
                                }
                            }

                            @Override
                            protected void onFailed(MJException e) {
                                try {
                                    json.put("code", "false");
                                    callBackFunction.callBack(json.toString());
                                } catch (JSONException jsonError) {
                                    jsonError.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        MJLogger.e("SimplifyMojiJsSdk", e);
                    }

                }

            }
        });
    }

    /**
     * Calls page-defined set_session and set_snsid, so the loaded page must define both; when
     * logged out each gets an empty string.
     */
    public void syncSession() {
        ProcessPrefer usrPrefer = new ProcessPrefer();
        if (usrPrefer.isLogin()) {
            webView.loadUrl("javascript:set_session(\"" + usrPrefer.getSessionId() + "\")");
            webView.loadUrl("javascript:set_snsid(\"" + usrPrefer.getSnsId() + "\")");
        } else {
            webView.loadUrl("javascript:set_session(\"\")");
            webView.loadUrl("javascript:set_snsid(\"\")");
        }
    }

    /**
     * Implemented by the host; its return value becomes the reply to
     * "JsMojiCallNative:callNative".
     */
    public interface OnCallNativeListener {
        public String onCallNative(String data);
    }
}
