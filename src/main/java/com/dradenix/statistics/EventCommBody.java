/*
 * Builds the common JSON block that EventEntity puts under "common": device, user, area and app
 * fields. Version, channel and version type are read from process preferences into static fields
 * when the class loads, and setParam can be called again to refresh them. Every other field is
 * read fresh on each getJsonObject call.
 */
package com.dradenix.statistics;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共的参数实体类
 */
public class EventCommBody implements Serializable {
    private static final long serialVersionUID = 7708943796880141466L;

    private static final String TAG = "EventCommBody";

    /* 运行环境类型 */
    public static volatile String type = "1";
    /* 请求的平台类型 */
    public static String platform = "Android";

    /* 版本信息 */
    public static volatile String app_version;

    /* 网络状态 */
    public static String net = "";


    /* 渠道编号 */
    public static volatile String pid;

    static {
        setParam();
    }

    /**
     * type follows the last two characters of the version: "...01" gives "2", "...02" gives "1",
     * "...99" gives "3", and anything else, including the empty default, gives "4". pid falls back
     * to "4999" when no channel is stored.
     */
    public static void setParam() {
        BaseProcessSafePreference processPrefer = new ProcessPrefer();
        app_version = processPrefer.getString(ProcessPrefer.KeyConstant.VERSION, "");
        pid = processPrefer.getString(ProcessPrefer.KeyConstant.CHANNEL, "4999");
        if (app_version.endsWith("01")) {
            type = "2";
        } else if (app_version.endsWith("02")) {
            type = "1";
        } else if (app_version.endsWith("99")) {
            type = "3";
        } else {
            type = "4";
        }
    }

    public JSONObject getJsonObject() {
        ProcessPrefer processPrefer = new ProcessPrefer();
        JSONObject jsonObject = new JSONObject();
        try {
            AreaInfo info = processPrefer.getCurrentArea();
            int cityId = info != null ? info.cityId : -1;
            // locationcity is 0 only when a current area exists and was set by location; a missing
            // area gives 1 and cityid "-1".
            int flag = 0;
            if (info != null) {
                if (!info.isLocation) {
                    flag = 1;
                }
            } else {
                flag = 1;
            }
            jsonObject.put("locationcity", flag);
            jsonObject.put("uid", processPrefer.getUserId());
            jsonObject.put("uaid", processPrefer.getUaid());
            jsonObject.put("platform", platform);
            jsonObject.put("app_version", app_version);
            jsonObject.put("net", DeviceTool.getNetworkType());
            jsonObject.put("pid", pid);
            jsonObject.put("identifier", DeviceTool.getDeviceIdentifier(AppDelegate.getAppContext()));
            jsonObject.put("cityid", String.valueOf(cityId));
            jsonObject.put("iccid", DeviceTool.getIccid());
            jsonObject.put("snsid", processPrefer.getSnsId());
            // ts is taken at each call, so every rendering of an event carries the time it was
            // built.
            jsonObject.put("ts", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("versionType", type);
            jsonObject.put("pkg", DeviceTool.getPackage());
        } catch (JSONException e) {
            MJLogger.e(TAG, e);
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return getJsonObject().toString();
    }
}
