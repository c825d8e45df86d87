/*
 * Adds reporting to BaseRequest: each run gets a listener that tells the HttpListener registered
 * with RequestManagerCenter when the request starts and when it finishes, with result code 0 on
 * success, or 1 plus the exception text on failure. It also calls params.send() while the params
 * are created, and offers helpers that copy JSON objects or maps into the params.
 */
package com.dradenix.requestcore;

import android.preference.PreferenceManager;

import com.dradenix.tool.AppDelegate;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求相关的基础类，添加请求结果的上报
 */
abstract class MJBaseRequest<T, M> extends BaseRequest<T, M> {

    private long startTime = 0;
    /**
     * Read once, when the class loads, from the default SharedPreferences, so the app context must
     * exist by then; setUseTestHost changes it for all requests afterwards.
     */
    protected static boolean useTestHost = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getAppContext())
            .getBoolean("setting_develop_console_use_test_host", false);

    static void setUseTestHost(boolean value) {
        useTestHost = value;
    }

    protected void addParam(String key, Object value) {
        getParams().addCommonParam(key, value);
    }

    protected void addFileParam(String key, File file) {
        getParams().addFileParam(key, file);
    }

    MJBaseRequest(String url) {
        super(url);
        // Set after the super constructor returns, so the start time reported in onRequestFinished
        // is the construction time, not the send time.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreateParams(RequestParams params) {
        super.onCreateParams(params);
        params.send();
    }

    protected void putJsonParams(JSONObject jsonParams) {
        // A null JSON object adds nothing; each key is copied with putParam, not addCommonParam.
        if (jsonParams == null) {
            return;
        }
        Iterator<String> keys = jsonParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonParams.opt(key);
            putParam(key, value);
        }
    }

    protected void putMapParams(Map<String,Object> params) {
        for(String key : params.keySet()) {
            Object value = params.get(key);
            putParam(key,value);
        }
    }

    @Override
    protected BaseRequest.CommonCallbackListener getListener() {
        return new BaseRequest.CommonCallbackListener() {
            @Override
            public void onSuccess() {
                reportResult(0, null);
            }

            @Override
            public void onFailure(MJException exception) {
                reportResult(1, exception.toString());
            }

            @Override
            public void onStart() {
                reportStart();
            }

        };
    }

    private void reportStart() {
        if (RequestManagerCenter.getInstance().getHttpListener() != null) {
            RequestManagerCenter.getInstance().getHttpListener()
                    .onRequestStart(getParams());
        }

    }

    /*
     * ------ 上报 ------
     */
    private void reportResult(int resultCode, String desc) {
        if (RequestManagerCenter.getInstance().getHttpListener() != null) {
            RequestManagerCenter.getInstance().getHttpListener()
                    .onRequestFinished(resultCode, desc, this.startTime, getParams());
        }
    }

}
