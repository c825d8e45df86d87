/*
 * Fills request parameters with device, app and account fields, and reports request outcomes to
 * analytics, through one shared HttpListener. onRequestCancelled adds the common fields and writes
 * a request identifier into params.body. onRequestFinished reads the same params to log a duration
 * event for skycast URLs outside an excluded list. For three AQI URLs it also sends a success/fail
 * timing event through reportResult. onProgress passes traffic figures to the data-usage recorder,
 * and the only mutable state is the Random used for identifiers.
 */
package com.dradenix.mjweather.http;

import android.text.TextUtils;

import com.dradenix.common.MJProperty;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.HttpListener;
import com.dradenix.requestcore.RequestParams;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.datause.DataUsage;
import com.dradenix.statistics.datause.DataUsageHelper;
import com.dradenix.tdhelper.TDAgent;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpListenerImpl implements HttpListener {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one object and one Random.
     */
    private static HttpListenerImpl Instance = new HttpListenerImpl();
    /**
     * Supplies the 0–99 middle part of the identifier built in onRequestCancelled.
     */
    private Random mRandom;

    private HttpListenerImpl() {
        mRandom = new Random();
    }

    /**
     * Sends one event under key, labelled "success" only when code is 0 and "fail" for any other
     * code, with the milliseconds converted by toSecondsString under "cost".
     */
    private void reportResult(final String key, final int code, final long cost) {
        final Map<String, String> map = new HashMap<>();
        map.put("cost", toSecondsString(cost));
        TDAgent.onEventWithMap(AppDelegate.getAppContext(), key, code == 0 ? "success" : "fail", map);
    }

    /**
     * Rounds half-up to two places; the double conversion drops trailing zeros, so 1234 ms gives
     * "1.23" and 1500 ms gives "1.5".
     */
    private String toSecondsString(final long cost) {
        final BigDecimal seconds = new BigDecimal(cost / 1000f);
        return String.valueOf(seconds.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public static HttpListenerImpl getInstance() {
        return Instance;
    }

    @Override
    public void onRequestStart(final RequestParams params) {
        params.getUrl();
    }

    @Override
    public void onRequestFinished(final int code, final String errorMsg, final long responseTime, final RequestParams params) {
        String url = params.getUrl();
        // A null or empty URL, or one without "skycast", returns before any JSON is built.
        if (TextUtils.isEmpty(url) || !url.contains("skycast")) {
            return;
        }
        // A URL starting with any of these prefixes is left out of both the duration event and the
        // AQI timing below.
        if (url.startsWith("http://skinstore.skycast001.example") || url.startsWith("http://cdn.skycast002.example")
                || url.startsWith("http://payload.skycast002.example") || url.startsWith("http://ad.api.skycast.example")
                || url.startsWith("http://register.skycast001.example/weather/RegisterAndroidUser")
                || url.startsWith("http://xm.api.skycast.example/pb/avatar")
                || url.startsWith("http://v2.weather.skycast.example/weather/pb/short/detail")
                || url.startsWith("http://weather.skycast.example/weather/pb/detail")
                || url.startsWith("http://v1.weather.skycast.example/weather/pb/detail")
                || url.startsWith("http://api.skycastcn.example/weather/pb/detail")) {
            return;
        }
        // The object exists before any put, so if a put throws, the partly filled object is still
        // logged below.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("property1", code);
            if (!TextUtils.isEmpty(errorMsg)) {
                jsonObject.put("property2", errorMsg);
            }
            // Only code 1 attaches the full parameters; other non-zero codes carry just the code
            // and any message.
            if (1 == code) {// 上传服务器返回参数
                jsonObject.put("property3", params.toJsonString());
            }
            // "0" while the screen is on, "1" while it is off.
            jsonObject.put("property4", DeviceTool.isScreenOn() ? "0" : "1");
            // Holds the identifier written by onRequestCancelled if that ran on these params; an
            // empty body is omitted.
            if (!TextUtils.isEmpty(params.body)) {
                jsonObject.put("property5", params.body);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // The duration is now minus responseTime, so responseTime is read as a wall-clock start in
        // milliseconds; the URL becomes the event label.
        EventManager.getInstance().logEventWithDurationAndJson(EVENT_TAG.HTTP_UPDATE, url, System.currentTimeMillis() - responseTime, jsonObject);
        // AQI 相关接口的耗时统计
        int pos = -1;
        try {
            // Matching is on the whole URL, so a query string or trailing slash leaves pos at -1
            // and no AQI event is sent; the exact getAqiPage URL maps to 0 and reports under
            // 712AQiPage.
            switch (url) {
                case "http://v1.weather.skycast.example/aqi/json/rank":
                    pos = 2;
                    break;
                case "http://v1.weather.skycast.example/aqi/json/getAqiPage":
                    pos = 0;
                    break;
                case "http://v1.weather.skycast.example/aqi/json/getAqiPointMap":
                    pos = 1;
                    break;
            }
            switch (pos) {
                case 0:
                    reportResult("712AQiPage", code, System.currentTimeMillis() - responseTime);
                    break;
                case 1:
                    reportResult("712AQiMap", code, System.currentTimeMillis() - responseTime);
                    break;
                case 2:
                    reportResult("712AqiRank", code, System.currentTimeMillis() - responseTime);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestCancelled(final RequestParams params) {

        // 设置是否上传IMEI
        if (new ProcessPrefer().isHttpImeiEnabled()) {
            params.commonParams.addProperty("identifier", MJProperty.getDeviceInfo());
        } else {
            params.commonParams.addProperty("identifier", "");
        }
        // 应用版本
        params.commonParams.addProperty("app_version", MJProperty.getVersion());
        // 操作系统版本
        params.commonParams.addProperty("os_version", MJProperty.getSdkVersion());
        // 设备版本
        params.commonParams.addProperty("device", MJProperty.getDeviceModel());
        // 平台
        params.commonParams.addProperty("platform", MJProperty.getOsName());
        // 渠道号
        params.commonParams.addProperty("pid", MJProperty.getChannel());
        // 语言
        params.commonParams.addProperty("language", MJProperty.getProcessPrefValue());

        params.commonParams.addProperty("uaid", MJProperty.getProcessValueP());
        params.commonParams.addProperty("uid", MJProperty.getProcessValueQ());
        params.commonParams.addProperty("width", MJProperty.getScreenWidth());
        params.commonParams.addProperty("height", MJProperty.getScreenHeight());
        //包名
        params.commonParams.addProperty("package_name", MJProperty.getDeviceKey());
        // 请求标识：时间戳-随机数-uid
        final StringBuilder builder = new StringBuilder();
        final long currentTime = System.currentTimeMillis();
        builder.append(currentTime);
        builder.append("-");
        builder.append(mRandom.nextInt(100));
        builder.append("-");
        builder.append(MJProperty.getProcessValueQ());
        // Replaces any earlier body; onRequestFinished later logs this value as property5.
        params.body = builder.toString();
        String m = MJProperty.getProcessValueM();
        String n = MJProperty.getProcessValueN();
        // sid and snsid are added together only when both values are non-empty; otherwise neither
        // key is set.
        if (!TextUtils.isEmpty(m) && !TextUtils.isEmpty(n)) {
            params.commonParams.addProperty("sid", MJProperty.getProcessValueM());
            params.commonParams.addProperty("snsid", MJProperty.getProcessValueN());
        }
    }

    @Override
    public void onHeaders(final ConcurrentHashMap<String, String> headers) {
    }

    @Override
    public void onProgress(String url, String host, String ip, long length, long speed, long time, long duration) {
        // Each record gets the current wall-clock time as its last field.
        DataUsageHelper.recordUsage(new DataUsage(url, host, ip, length, speed, time, System.currentTimeMillis()));
    }
}
