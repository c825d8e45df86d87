/*
 * Bridges a web page shown in a BridgeWebView to native features of the hosting MJActivity. The
 * page first calls JsMoji:config with an appId. A successful permission response then feeds
 * registerHandlers, which registers one bridge handler per feature and allows each only if its
 * feature name is in the matching permission list. Handlers answer through the CallBackFunction
 * they receive, either at once or later from location, pay, share or upload listeners. Replies
 * that arrive after an activity result or an upload go through the static callback field, which
 * the latest deferring handler overwrites. Upload replies are posted to MyHandler so they run on
 * the handler's thread.
 */
package com.dradenix.webview.jsfunction;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.dradenix.base.MJActivity;
import com.dradenix.camera.PhotoActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Image;
import com.dradenix.camera.model.Param;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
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
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.listener.ShareListener;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.AudioMngHelper;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ScreenBrightnessMngHelper;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.JsInterface;
import com.dradenix.webview.R;
import com.dradenix.webview.asytask.ImageDetail;
import com.dradenix.webview.bridge.BridgeHandler;
import com.dradenix.webview.bridge.BridgeWebView;
import com.dradenix.webview.bridge.CallBackFunction;
import com.dradenix.webview.data.WebShareData;
import com.dradenix.webview.event.PayListener;
import com.dradenix.webview.event.ShareBack;
import com.dradenix.webview.event.UpLoadListener;
import com.dradenix.webview.pickcity.PickCityActivity;
import com.dradenix.webview.util.WebShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MojiJsSdk {
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this object; that thread must have a Looper, as the main thread does.
     */
    private MyHandler handler = new MyHandler();
    private BridgeWebView webView;
    MJActivity activity;
    private Context context;
    /**
     * Static, so it is shared by every instance. getCityChoose, openPage, pay and the upload
     * listener set it; callbackPhoneBind, callbackBindResult, onCityChoose and MyHandler read it.
     * callbackPhoneBind, callbackBindResult and MyHandler use it without a null check, so one of
     * those handlers must have run first.
     */
    private static CallBackFunction callback;
    private final Gson gson;
    /**
     * Set from pic_num in chooseImage, with 1 as the default, and used as the gallery selection
     * limit.
     */
    public int picNum = 1;
    /**
     * Replaced by every chooseImage call; uploadImages does nothing while it is still null.
     */
    private UpLoadPhoto uploadPhoto;
    private AudioMngHelper audioHelper;
    private ScreenBrightnessMngHelper brightnessHelper;
    /**
     * Shown by uploadImages and dismissed by MyHandler once the upload reply has been delivered.
     */
    private MJDialog loadingDialog;
    private JsPay jsPay;
    private MJThirdShareManager shareManager;

    /**
     * context is the application context and serves data lookups; UI work such as dialogs, pickers
     * and finish() goes through activity. The single Gson instance is reused by chooseImage.
     */
    public MojiJsSdk(MJActivity activity, BridgeWebView webView) {
        this.webView = webView;
        this.activity = activity;
        this.context = AppDelegate.getAppContext();
        gson = new Gson();
    }

    /**
     * Returns true when any trimmed entry of JsMojiSecret equals methodId exactly. For example, ["
     * appMac ", "weatherNow"] with "appMac" gives true. A null or empty list gives false. The loop
     * keeps scanning after a match, which does not change the result. Handlers pass the result as
     * a boolean flag to the data provider they call.
     */
    private Boolean hasSecret(JsPermissionReturnData.JsPermissionData data, String methodId) {
        Boolean flag = false;
        if (data.JsMojiSecret == null || data.JsMojiSecret.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < data.JsMojiSecret.size(); i++) {
                if (data.JsMojiSecret.get(i).trim().equals(methodId)) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Builds the page reply for an upload batch. Only entries with a non-empty respUrl count.
     * Their URLs go into pic_arr and their getGson() values go into exits. Code is "0" when none
     * succeeded, "1" when all did and "2" when some did. If a JSONException occurs it is logged,
     * and the partly built object is still returned.
     */
    private String changeListToJson(ArrayList<ImageDetail> lists) {
        JSONObject object;
        object = new JSONObject();
        String code;
        try {
            int len = lists.size();
            JSONArray arrays = new JSONArray();
            JSONArray jArrays = new JSONArray();
            if (lists == null || len == 0) {
                object.put("data", "");
                code = "0";
            } else {
                int num = 0;
                for (int i = 0; i < len; i++) {
                    ImageDetail detail = lists.get(i);
                    if (!TextUtils.isEmpty(detail.respUrl)) {
                        arrays.put(detail.respUrl);
                        jArrays.put(detail.getGson());
                        num++;
                    }
                }
                // Example: 3 details, 2 with respUrl, gives num=2 and len=3, so code "2" with a
                // partial-failure message and two URLs in pic_arr.
                if (num == 0) {
                    code = "0";
                } else if (num == len) {
                    code = "1";
                } else {
                    code = "2";
                }
            }
            object.put("code", code);
            // On code "0" the data key is set to an empty string instead of an object, so the page
            // has to handle both shapes.
            if (code.equals("0")) {
                object.put("msg", "上传图片失败");
                object.put("data", "");
            } else {
                object.put("msg", "1".equals(code) ? "上传图片成功" : "上传部分失败");
                JSONObject objData = new JSONObject();
                objData.put("pic_arr", arrays);
                objData.put("exits", jArrays);
                object.put("data", objData);
            }
        } catch (JSONException e) {
            MJLogger.e("MojiJsSdk", e);
        }
        MJLogger.d("MojiJsSdk", "changeListToJson: " + object.toString());
        return object.toString();
    }

    /**
     * Pushes login state into the page by calling the page's global functions set_session and
     * set_snsid. When logged out, both receive empty strings so the page drops earlier values.
     * Values are inserted between double quotes as-is.
     */
    public void syncLoginInfo() {
        ProcessPrefer prefer = new ProcessPrefer();
        if (prefer.isLogin()) {
            webView.loadUrl("javascript:set_session(\"" + prefer.getSessionId() + "\")");
            webView.loadUrl("javascript:set_snsid(\"" + prefer.getSnsId() + "\")");
        } else {
            webView.loadUrl("javascript:set_session(\"" + "" + "\")");
            webView.loadUrl("javascript:set_snsid(\"" + "" + "\")");
        }
    }

    /**
     * Replies on the static callback with code, phone and sns_id at the top level, unlike
     * callbackBindResult, which nests them under data.
     */
    public void callbackPhoneBind(int code, String phone, String snsId) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("phone", phone);
            object.put("sns_id", snsId);
        } catch (JSONException e) {
            MJLogger.e("MojiJsSdk", e);
        }
        callback.onCallBack(object.toString());
    }

    /**
     * With an empty phone the reply carries only code. Otherwise it adds a success message and
     * nests the phone and the sns id, read from ProcessPrefer, under data.
     */
    public void callbackBindResult(int code, String phone) {
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(phone)) {
                json.put("code", code);
            } else {
                String snsId = new ProcessPrefer().getSnsId();
                json.put("code", code);
                json.put("msg", "绑定成功！");
                JSONObject object = new JSONObject();
                object.put("phone", phone);
                object.put("sns_id", snsId);
                json.put("data", object);
            }
        } catch (JSONException e) {
            MJLogger.e("MojiJsSdk", e);
        }
        callback.onCallBack(json.toString());
    }

    /**
     * Answers the static callback that getCityChoose stores before opening PickCityActivity.
     * Success gives code 1 with city_id and city_name under data. Failure gives code 0 with an
     * empty data object. Nothing is sent when no callback is stored.
     */
    public void onCityChoose(boolean success, String cityName, int cityId) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", success ? 1 : 0);
            json.put("msg", success ? "获取成功" : "获取失败");
            if (success) {
                JSONObject data = new JSONObject();
                data.put("city_id", cityId);
                data.put("city_name", cityName);
                json.put("data", data);
            } else {
                json.put("data", new JSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MJLogger.i("MojiJsSdk", "onCityChoose: " + json.toString());
        if (callback != null) {
            callback.onCallBack(json.toString());
        }
    }

    /**
     * Uploads the picked images through the UpLoadPhoto created by chooseImage.
     */
    public void uploadImages(ArrayList<Image> images) {
        // Without an uploader from chooseImage there is nothing to upload to, and the page gets no
        // reply.
        if ( uploadPhoto == null )  return;
        // When offline, a toast is shown and no reply is sent, so the page's callback stays
        // pending.
        if (!DeviceTool.isConnected()) {
            ToastTool.showToast(R.string.network_exception);
            return;
        }
        MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder(activity);
        builder.setLoadingMessage("正在上传");
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog but a touch outside cannot. MyHandler closes it when the
        // upload result arrives.
        loadingDialog = builder.build();
        loadingDialog.show();
        // The result comes back through the UpLoadListener set in chooseImage, and from there
        // through MyHandler.
        uploadPhoto.upload(images);
    }

    /**
     * Registers the feature handlers on view after JsMoji:config succeeds. Each handler checks its
     * permission list when called, not at registration. A denied call gets the shared noPermission
     * reply, except download, which stays silent. Each allowed call receives hasSecret's flag for
     * its own method id.
     */
    public void registerHandlers(JsPermissionReturnData pdata, final BridgeWebView view) {
        // Built once and shared by every handler below; it holds only a msg key and no code.
        final JSONObject noPermission = new JSONObject();
        try {
            noPermission.put("msg", "你没有权限哦！！！");
        } catch (JSONException e) {
            MJLogger.e("MojiJsSdk", e);
        }
        final JsPermissionReturnData.JsPermissionData permissionData = pdata.result;
        List baseList = permissionData.JsMojiBase;
        view.registerHandler("JsMojiBase:appUserId", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                MojiBase mojiBase = new MojiBase(context);
                // Pattern used by most handlers: the method name must be listed in its group's
                // permission list, and the provider receives hasSecret's flag for the same name.
                if (baseList.contains("appUserId")) {
                    function.onCallBack(mojiBase.getUserInfoJson(hasSecret(permissionData, "appUserId")));
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });

        view.registerHandler("JsMojiBase:appMac", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                MojiBase mojiBase = new MojiBase(context);
                if (baseList.contains("appMac")) {
                    String mac = mojiBase.getMacAndIdentifyJson(hasSecret(permissionData, "appMac"));
                    function.onCallBack(mac);
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });
        view.registerHandler("JsMojiBase:appInformation", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                MojiBase mojiBase = new MojiBase(context);
                if (baseList.contains("appInformation")) {
                    function.onCallBack(mojiBase.getDeviceInfoJson(hasSecret(permissionData, "appInformation")));
                } else {
                    function.onCallBack(noPermission.toString());
                }

            }
        });

        final List weatherList = permissionData.JsGarveNia;
        view.registerHandler("JsGarveNia:weatherNow", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                GarveNia garveNia = new GarveNia();
                if (weatherList.contains("weatherNow")) {
                    function.onCallBack(garveNia.getCurrentWeather(hasSecret(permissionData, "weatherNow")));
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });
        view.registerHandler("JsGarveNia:weatherFuture", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                GarveNia garveNia = new GarveNia();
                if (weatherList.contains("weatherFuture")) {
                    function.onCallBack(garveNia.getForecastDay(hasSecret(permissionData, "weatherFuture")));
                } else {
                    function.onCallBack(noPermission.toString());
                }

            }
        });
        view.registerHandler("JsGarveNia:weatherToday", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                GarveNia garveNia = new GarveNia();
                if (weatherList.contains("weatherToday")) {
                    function.onCallBack(garveNia.getForecastHour(hasSecret(permissionData, "weatherToday")));
                } else {
                    function.onCallBack(noPermission.toString());
                }

            }
        });

        // Location handlers. Permission is checked against JsMojiLocation. locationH5 is the
        // exception and runs without a list check.
        final List locationList = permissionData.JsMojiLocation;
        view.registerHandler("JsMojiLocation:locationUser", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                if (locationList.contains("locationUser")) {
                    function.onCallBack(MojiLocation.getCurrentCityInfo(hasSecret(permissionData, "locationUser")));
                } else {
                    function.onCallBack(noPermission.toString());
                }

            }
        });
        view.registerHandler("JsMojiLocation:locationGps", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                if (locationList.contains("locationGps")) {
                    function.onCallBack(MojiLocation.getLocationInfo(context, hasSecret(permissionData, "locationGps")));
                } else {
                    function.onCallBack(noPermission.toString());
                }

            }
        });
        // Not gated by any permission list. The reply is built in one JSONObject owned by this
        // handler instance, so it is reused on every call.
        view.registerHandler("JsMojiLocation:locationH5", new BridgeHandler() {
            private final JSONObject json = new JSONObject();

            @Override
            public void handle(String data, CallBackFunction function) {
                final MJLocationManager manager = new MJLocationManager();
                // A new manager is created per call and stopped after the first success or error,
                // so each call gets at most one reply. onOtherDataReady sends nothing.
                manager.startLocation(activity, MJLocationSource.MOJI_LOCATION, new MJLocationListener() {

                    @Override
                    public void onLocateSuccess(MJLocation mjLocationEx) {
                        try {
                            json.put("code", "1");
                            json.put("msg", "成功定位");
                            JSONObject object = new JSONObject();
                            object.put("city_id", mjLocationEx.getMJCityID());
                            json.put("data", object);
                        } catch (JSONException e) {
                            MJLogger.e("MojiJsSdk", e);
                        }
                        function.onCallBack(json.toString());
                        manager.stopLocation();
                    }

                    @Override
                    public void onLocateError(MJLocation mjLocation) {
                        try {
                            json.put("code", "0");
                            // A null location reports the literal text "null" as msg.
                            json.put("msg", mjLocation == null ? "null" : mjLocation.getErrorInfo());
                        } catch (JSONException e) {
                            MJLogger.e("MojiJsSdk", e);
                        }
                        function.onCallBack(json.toString());
                        manager.stopLocation();
                    }

                    @Override
                    public void onOtherDataReady(MJLocation mjLocation) {

                    }
                });
            }
        });
        view.registerHandler("JsMojiLocation:getCityList", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                MJLogger.d("jsbridge", "handler: getCityList");
                if (locationList.contains("getCityList")) {
                    function.onCallBack(MojiLocation.getCityList(context, hasSecret(permissionData, "locationGps")));
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });
        // Stores function as the static callback, then opens PickCityActivity for a result with
        // request code 3345, but only while the activity is resumed. If it is not resumed, nothing
        // opens and no reply is sent until onCityChoose is called.
        view.registerHandler("JsMojiLocation:getCityChoose", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                if (locationList.contains("getCityChoose")) {
                    callback = function;
                    if (activity.isResum()) {
                        activity.startActivityForResult(new Intent(activity, PickCityActivity.class), 3345);
                        MJLogger.d("jsbridge", "handler: open city");
                    }
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });
        final List shareList = permissionData.JsMojiShare;
        view.registerHandler("JsMojiShare:share", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                if (shareList.contains("share")) {
                    // Replies synchronously with whatever MojiShare.shareData returns for the raw
                    // request data.
                    function.onCallBack(MojiShare.shareData(data));
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });


        final List showPageList = permissionData.JsMojiShowPage;
        view.registerHandler("JsMojiShowPage:openPage", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                // The callback is stored before the permission check, so even a denied call
                // replaces the pending static callback.
                callback = function;
                if (showPageList.contains("openPage")) {
                    new OpenNewPage(activity).jumpToNewPage(data);
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });


        final List payList = permissionData.JsMojiPay;
        // A new JsPay is created per call and replaces the field. Its listener forwards the pay
        // result string unchanged to this call's function.
        view.registerHandler("JsMojiPay:pay", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                callback = function;
                if (payList.contains("pay")) {
                    jsPay = new JsPay(activity);
                    jsPay.setPayListener(new PayListener() {
                        @Override
                        public void onPayResult(String data) {
                            function.onCallBack(data);
                        }
                    });
                    jsPay.startPay(data);
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });


        final List clearStorageList = permissionData.JsMojiClearStorage;
        view.registerHandler("JsMojiClearStorage:clearStorage", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                if (clearStorageList.contains("clearStorage")) {
                    // The reply is the string returned by MojiClearStorage.clearStorage for this
                    // view.
                    function.onCallBack(MojiClearStorage.clearStorage(view, context));
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });


        final List downloadList = permissionData.JsMojiDownloadBase;
        view.registerHandler("JsMojiDownloadBase:download", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                // No reply is sent either way. A denied call is silently ignored, and an allowed
                // one just starts the download.
                if (downloadList.contains("download")) {
                    new DownLoadApp(context).startDownloadWithWifiCheck(data);
                }
            }
        });

        // Not gated by a permission list. params is parsed twice: as a JSONObject for pic_num,
        // compress and upload_type, and through Gson into Param for PhotoActivity. Invalid JSON is
        // logged and no picker opens, so no reply is sent. The picker starts with request code
        // 2782, and uploadImages uses the uploader prepared here.
        view.registerHandler("JsMojiPic:chooseImage", new BridgeHandler() {
            @Override
            public void handle(String params, CallBackFunction function) {
                try {
                    JSONObject request = new JSONObject(params);
                    Param param = gson.fromJson(params, Param.class);
                    uploadPhoto = new UpLoadPhoto();
                    picNum = request.optInt("pic_num", 1);
                    uploadPhoto.setParams(request.optString("compress"), request.optString("upload_type"));
                    uploadPhoto.setListener(new UpLoadListener() {
                        @Override
                        public void onImagesUploaded(ArrayList<ImageDetail> datas) {
                            // The static callback is set only when the upload finishes, just
                            // before message 666 is posted. MyHandler therefore answers this
                            // call's function.
                            callback = function;
                            Message msg = new Message();
                            msg.what = 666;
                            Bundle bundle = new Bundle();
                            bundle.putString("upload", changeListToJson(datas));
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    });
                    // Multiple selection limited to picNum. For example, pic_num 3 allows up to
                    // three images, and a missing pic_num allows one.
                    GalleryOptions galleryOptions = new GalleryOptions.Builder()
                            .single(false)
                            .limit(picNum)
                            .useGallery(false)
                            .build();
                    CropOptions cropOptions = new CropOptions.Builder()
                            .aspectX(0)
                            .aspectY(0)
                            .outputX(0)
                            .outputY(0).build();
                    PhotoActivity.takePhoto(activity, DeviceTool.getString(R.string.select_photo), galleryOptions, cropOptions, 2782, param);
                } catch (JSONException e) {
                    MJLogger.e("MojiJsSdk", e);
                }
            }
        });

        List bar_style_list = permissionData.JsMojiBarStyle;
        final List shareDoList = permissionData.JsMojiShare;
        // Uses a fresh Gson for this parse. Any parse failure is logged and leaves data null,
        // which shareWeb answers with code 0 and msg noData.
        view.registerHandler("JsMojiShare:shareDo", new BridgeHandler() {
            @Override
            public void handle(String params, CallBackFunction function) {
                if (shareDoList.contains("shareDo")) {
                    WebShareData data = null;
                    try {
                        Gson gson = new Gson();
                        data = gson.fromJson(params, WebShareData.class);
                    } catch (Exception e) {
                        MJLogger.e("MojiJsSdk", e);
                    }
                    shareWeb(ShareFromType.H5SHARE, data, function);
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });
        final List backList = permissionData.JsMojiTitlebar;
        view.registerHandler("JsMojiTitlebar:back", new BridgeHandler() {
            @Override
            public void handle(String params, CallBackFunction function) {
                // Moves back in the WebView history when possible and otherwise finishes the
                // activity. The page gets code 1 in both cases.
                if (backList.contains("back")) {
                    if (view != null) {
                        if (view.canGoBack()) {
                            view.goBack();
                        } else {
                            if (activity != null) activity.finish();
                        }
                    }
                    JSONObject reply = new JSONObject();
                    try {
                        reply.put("code", 1);
                        reply.put("msg", "success");
                    } catch (JSONException e) {
                        MJLogger.e("MojiJsSdk", e);
                    }
                    function.onCallBack(reply.toString());
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });

        final List pageCloseList = permissionData.JsMojiTitlebar;
        view.registerHandler("JsMojiTitlebar:pageClose", new BridgeHandler() {
            @Override
            public void handle(String params, CallBackFunction function) {
                if (pageCloseList.contains("pageClose")) {
                    // finish() only schedules the close, so the success reply below still goes out
                    // through the bridge.
                    if (activity != null) activity.finish();
                    JSONObject reply = new JSONObject();
                    try {
                        reply.put("code", 1);
                        reply.put("msg", "success");
                    } catch (JSONException e) {
                        MJLogger.e("MojiJsSdk", e);
                    }
                    function.onCallBack(reply.toString());
                } else {
                    function.onCallBack(noPermission.toString());
                }
            }
        });

        // Not gated. It ignores params and always replies code 1 with success.
        view.registerHandler("JsMojiCallNative:callNative", new BridgeHandler() {
            @Override
            public void handle(String params, CallBackFunction function) {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("code", 1);
                    reply.put("msg", "success");
                } catch (JSONException e) {
                    MJLogger.e("MojiJsSdk", e);
                }
                function.onCallBack(reply.toString());
            }
        });

        // Dispatches on type. Set operations send no reply; only get operations and network do. An
        // unknown type also gets no reply. A request that is not valid JSON is printed and left
        // unanswered.
        view.registerHandler("JsMojiMediaInfo:mediaInfo", new BridgeHandler() {
            @Override
            public void handle(String params, CallBackFunction function) {
                try {
                    JSONObject request = new JSONObject(params);
                    String type = request.optString("type");
                    String status = request.optString("status");
                    switch (type) {
                        case "changeOrientation":
                            // parseBoolean accepts "true" in any case as portrait. Any other
                            // status, including an empty one, gives landscape.
                            if (Boolean.parseBoolean(status)) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                            break;
                        case "sound":
                            // The helper is created on first use and reused by later calls.
                            if (audioHelper == null) {
                                audioHelper = new AudioMngHelper(activity);
                            }
                            if ("get".equals(status)) {
                                JSONObject reply = new JSONObject();
                                reply.put("code", 1);
                                reply.put("msg", "success");
                                // The volume percent is reported as a fraction string; for
                                // example, 75 becomes "0.75".
                                reply.put("data", Float.toString(audioHelper.getVolumePercent() / 100f));
                                function.onCallBack(reply.toString());
                            } else {
                                // Any status other than get must parse as a float fraction; for
                                // example, "0.5" becomes 50 percent.
                                audioHelper.setVolumePercent((int) (Float.valueOf(status) * 100));
                            }
                            break;
                        case "light":
                            if (brightnessHelper == null) {
                                brightnessHelper = new ScreenBrightnessMngHelper(activity);
                            }
                            if ("get".equals(status)) {
                                JSONObject reply = new JSONObject();
                                reply.put("code", 1);
                                reply.put("msg", "success");
                                // Unlike sound, brightness is passed through without scaling, both
                                // when read and when set.
                                reply.put("data", Float.toString(brightnessHelper.getBrightness()));
                                function.onCallBack(reply.toString());
                            } else {
                                // As with sound, any status other than get must parse as a float.
                                brightnessHelper.setBrightness(Float.valueOf(status));
                            }
                            break;
                        case "network":
                            JSONObject reply = new JSONObject();
                            reply.put("code", 1);
                            reply.put("msg", "success");
                            reply.put("data", DeviceTool.getNetworkType());
                            function.onCallBack(reply.toString());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Exposes jsInterface to page scripts under the name jsObj and registers JsMoji:config, the
     * only handler present before permissions load. Every other handler appears only after config
     * succeeds, so the page must call config first.
     */
    public void injectJsInterface(JsInterface jsInterface) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.addJavascriptInterface(jsInterface, "jsObj");
        // Replies with code "1" as a string after registering handlers. Every failure replies with
        // the string "false": missing or unparseable appId, request failure, a non-OK result
        // (which also shows its description as a toast), or an exception.
        webView.registerHandler("JsMoji:config", new BridgeHandler() {
            @Override
            public void handle(String data, final CallBackFunction function) {
                JSONObject jsonObject = null;
                final JSONObject json = new JSONObject();
                try {
                    jsonObject = new JSONObject(data);
                } catch (Exception e) {
                    MJLogger.e("MojiJsSdk", e);
                }
                // Unparseable data leaves jsonObject null, so it takes the same "false" path as a
                // missing appId.
                if (jsonObject != null && jsonObject.has("appId")) {
                    String appId = jsonObject.optString("appId");
                    try {
                        PermisionRequest request = new PermisionRequest(appId);
                        request.execute(new MJHttpCallback<JsPermissionReturnData>() {
                            @Override
                            protected void onResultFailure(IResult iResult) {
                                try {
                                    json.put("code", "false");
                                    function.onCallBack(json.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onSuccess(JsPermissionReturnData returnData) {
                                if (returnData.OK()) {
                                    try {
                                        // Handlers are registered before replying, so the page can
                                        // call them as soon as it gets code "1".
                                        registerHandlers(returnData, webView);
                                        json.put("code", "1");
                                        function.onCallBack(json.toString());
                                    } catch (JSONException e) {
                                        MJLogger.e("MojiJsSdk", e);
                                    }
                                } else {
                                    ToastTool.showToast(returnData.getDesc());
                                    try {
                                        json.put("code", "false");
                                        function.onCallBack(json.toString());
                                    } catch (JSONException e) {
                                        MJLogger.e("MojiJsSdk", e);
                                    }
                                }

                            }

                            @Override
                            protected void onFailed(MJException e) {
                                try {
                                    json.put("code", "false");
                                    function.onCallBack(json.toString());
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        MJLogger.e("MojiJsSdk", e);
                    }
                } else {
                    try {
                        json.put("code", "false");
                        function.onCallBack(json.toString());
                    } catch (Exception e) {
                        MJLogger.e("MojiJsSdk", e);
                    }

                }

            }
        });
    }


    /**
     * Null data gets code 0 and noData at once. Otherwise WebShare builds a share config from data
     * and its app link, and the share manager performs the share. Cancel and error both map to
     * code 0 with failed, and success maps to code 1. The reply object is shared across the
     * listener methods.
     */
    private void shareWeb(ShareFromType shareFromType, WebShareData data, CallBackFunction function) {
        JSONObject reply = new JSONObject();
        if (data == null) {
            try {
                reply.put("code", 0);
                reply.put("msg", "noData");
            } catch (JSONException e) {
                MJLogger.e("MojiJsSdk", e);
            }
            function.onCallBack(reply.toString());
            return;
        }
        // Stored in a field and replaced on every share, so only the latest share's listener is
        // held here.
        shareManager = new MJThirdShareManager(activity, new ShareListener() {
            @Override
            public void onCancel(ShareChannelType shareChannelType) {
                try {
                    reply.put("code", 0);
                    reply.put("msg", "failed");
                    function.onCallBack(reply.toString());
                } catch (JSONException e) {
                    MJLogger.e("MojiJsSdk", e);
                }
            }

            @Override
            public void onError(ShareChannelType shareChannelType) {
                try {
                    reply.put("code", 0);
                    reply.put("msg", "failed");
                    function.onCallBack(reply.toString());
                } catch (JSONException e) {
                    MJLogger.e("MojiJsSdk", e);
                }
            }

            @Override
            public void onSuccess(ShareChannelType shareChannelType) {

                try {
                    reply.put("code", 1);
                    reply.put("msg", "success");
                    function.onCallBack(reply.toString());
                } catch (JSONException e) {
                    MJLogger.e("MojiJsSdk", e);
                }
            }
        });

        WebShare webShare = new WebShare(context, webView, data);
        webShare.share(data.getApp_link(), new ShareBack() {
            @Override
            public void onShareConfigReady(ShareContentConfig shareContentConfig) {
                // The share starts only when WebShare reports the config is ready; onShareDone
                // does nothing.
                shareManager.doShare(shareFromType, shareContentConfig, false);
            }

            @Override
            public void onShareDone() {

            }
        });
    }

    /**
     * Runs on the Looper the handler was bound to. It handles only message 666 from the upload
     * listener, delivering the prepared JSON through the static callback.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666) {
                Bundle data = msg.getData();
                // The JSON was built in changeListToJson before posting, so only the finished
                // string crosses threads.
                callback.onCallBack(data.getString("upload"));
                // The dialog is dismissed after the reply is sent. The isShowing check covers the
                // case where back already cancelled it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }
        }
    }
}
