/*
 * Public entry point for recording events. A single, eagerly created instance configures the Umeng
 * SDK and can register an event writer. Every log method packs its arguments into a Bundle under
 * fixed keys and hands an EventService with the tag and a mode number to MJPools on the EVENT
 * thread type. Callers therefore return at once and get the instance back for chaining. The
 * onEvent, notifyEvent and recordEvent overloads only forward to the logEvent methods.
 */
package com.dradenix.statistics;

import android.content.Context;
import android.os.Bundle;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送自定义事件的管理类
 * <p/>
 * 供调用方使用
 */
public class EventManager {
    /**
     * Created when the class loads; the private constructor keeps other code from creating more.
     */
    protected static EventManager instance = new EventManager();

    private EventManager() {
    }

    /**
     * Returns the instance created at class load.
     */
    public static EventManager getInstance() {
        return instance;
    }

    /**
     * 初始化sdk
     */
    public void initSdk(Context act, String channel, boolean setCatchUncaughtException, boolean registerEventListener,
                        boolean setAutoActivityStatPage) {
        // A null context makes the call do nothing. Umeng is configured only when
        // setAutoActivityStatPage is true, and any exception from the setup is logged rather than
        // thrown.
        if (act == null) {
            return;
        }
        try {
            if (setAutoActivityStatPage) {
                UMConfigure.init(act.getApplicationContext(), "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                MobclickAgent.setScenarioType(act, MobclickAgent.EScenarioType.E_UM_NORMAL);
                // Crash catching is turned on first; a true setCatchUncaughtException turns it off
                // again below, so that flag disables Umeng's crash collection.
                MobclickAgent.setCatchUncaughtExceptions(true);
                // Channel "5029" turns off the device check.
                if ("5029".equals(channel)) {
                    MobclickAgent.setCheckDevice(false);
                }
                //屏蔽掉umeng里面的crash收集
                if (setCatchUncaughtException) {
                    MobclickAgent.setCatchUncaughtExceptions(false);
                }
            }
            // Runs whether or not Umeng was configured.
            if (registerEventListener) {
                EventWriterImpl.register();
            }
        } catch (Exception e) {
            MJLogger.e("EventManager", e);
        }

    }

    /**
     * 记录一个纯token的事件
     *
     * @param eventTag 事件标签
     */
    public EventManager logEvent(EVENT_TAG eventTag) {
        // Mode 1 and no Bundle, so only the tag is passed on.
        MJPools.execute(new EventService(eventTag, 1, null), ThreadType.EVENT, ThreadPriority.NORMAL);
        return instance;
    }

    public EventManager logEventWithParams(EVENT_TAG eventTag, String value) {
        Bundle bundle = new Bundle(1);
        bundle.putString("key_event_params", value);
        // Shares mode 2 with logEventWithDuration; this bundle just lacks key_event_duration.
        MJPools.execute(new EventService(eventTag, 2, bundle), ThreadType.EVENT,
                ThreadPriority.NORMAL);
        return instance;
    }

    /**
     * @param eventTag 事件标签
     * @param params   事件参数
     * @param du       时长
     */
    public EventManager logEventWithDuration(EVENT_TAG eventTag, String params, long du) {
        Bundle bundle = new Bundle(2);
        bundle.putString("key_event_params", params);
        bundle.putLong("key_event_duration", du);
        MJPools.execute(new EventService(eventTag, 2, bundle), ThreadType.EVENT,
                ThreadPriority.NORMAL);
        return instance;
    }

    /**
     * event json
     */
    public EventManager logEventWithDurationAndJson(EVENT_TAG eventTag, String params, long du, JSONObject jsonObject) {
        // jsonObject must not be null here, because its toString is called without a check.
        Bundle bundle = new Bundle(3);
        bundle.putString("key_event_params", params);
        bundle.putLong("key_event_duration", du);
        bundle.putString("key_event_json", jsonObject.toString());
        MJPools.execute(new EventService(eventTag, 7, bundle), ThreadType.EVENT,
                ThreadPriority.NORMAL);
        return instance;
    }

    public EventManager logEventWithParamObject(EVENT_TAG eventTag, String value, EventParams eventParams) {
        Bundle bundle = new Bundle(2);
        bundle.putString("key_event_params", value);
        // The EventParams travels as a Serializable in the bundle, under key_event_sp, with mode
        // 4.
        bundle.putSerializable("key_event_sp", eventParams);
        MJPools.execute(new EventService(eventTag, 4, bundle), ThreadType.EVENT,
                ThreadPriority.NORMAL);
        return instance;
    }

    /**
     * event Json
     */
    public EventManager logEventWithJson(EVENT_TAG eventTag, String value, JSONObject jsonObject) {
        Bundle bundle = new Bundle(2);
        bundle.putString("key_event_params", value);
        // A null jsonObject leaves key_event_json out of the bundle instead of failing.
        if (jsonObject != null)
            bundle.putString("key_event_json", jsonObject.toString());

        MJPools.execute(new EventService(eventTag, 6, bundle), ThreadType.EVENT, ThreadPriority
                .NORMAL);
        return instance;
    }

    /**
     * 自定义事件类型的json
     */
    public EventManager logEventWithDurationAndProperties(EVENT_TAG eventTag, String params, long du, Object... properties) {
        // Properties are keyed by 1-based position and null entries are skipped without
        // renumbering, e.g. ("a", null, 3) gives {"property1":"a","property3":3}. If put throws,
        // e.g. for a NaN double, the loop stops and the properties collected so far are still
        // sent. An empty array yields "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < properties.length; i++) {
                if (properties[i] != null) {
                    jsonObject.put("property" + (i + 1), properties[i]);
                }
            }
        } catch (JSONException e) {
            MJLogger.e("EventManager", e);
        }
        Bundle bundle = new Bundle(3);
        bundle.putString("key_event_params", params);
        bundle.putLong("key_event_duration", du);
        // The properties go as text under key_event_json with mode 7, as in
        // logEventWithDurationAndJson.
        bundle.putString("key_event_json", jsonObject.toString());

        MJPools.execute(new EventService(eventTag, 7, bundle), ThreadType.EVENT, ThreadPriority
                .NORMAL);
        return instance;

    }

    /**
     * 自定义事件类型的json
     */
    public EventManager logEventWithProperties(EVENT_TAG eventTag, String params, Object... properties) {
        // Builds properties the same way as logEventWithDurationAndProperties; the bundle has no
        // key_event_duration but is sent with the same mode 7.
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < properties.length; i++) {
                if (properties[i] != null) {
                    jsonObject.put("property" + (i + 1), properties[i]);
                }
            }
        } catch (JSONException e) {
            MJLogger.e("EventManager", e);
        }
        Bundle bundle = new Bundle(3);
        bundle.putString("key_event_params", params);
        bundle.putString("key_event_json", jsonObject.toString());

        MJPools.execute(new EventService(eventTag, 7, bundle), ThreadType.EVENT, ThreadPriority
                .NORMAL);
        return instance;

    }

    /**
     * 预初始化友盟sdk
     */
    public void preInit(Context act, String channel) {
        // Unlike initSdk there is no null check, so act must not be null.
        UMConfigure.preInit(act.getApplicationContext(), "YOUR_UMENG_APP_KEY", channel);
    }

    // Names the callers use, each handing on to the logEvent* method of the same shape.

    public EventManager onEvent(EVENT_TAG eventTag) {
        return logEvent(eventTag);
    }

    public EventManager onEvent(EVENT_TAG eventTag, String value) {
        return logEventWithParams(eventTag, value);
    }

    public EventManager onEvent(EVENT_TAG eventTag, String value, JSONObject jsonObject) {
        return logEventWithJson(eventTag, value, jsonObject);
    }

    public EventManager onEventWithParams(EVENT_TAG eventTag, String value, JSONObject jsonObject) {
        return logEventWithJson(eventTag, value, jsonObject);
    }

    public EventManager onEvent(EVENT_TAG eventTag, String value, EventParams eventParams) {
        return logEventWithParamObject(eventTag, value, eventParams);
    }

    public EventManager onEventWithParams(EVENT_TAG eventTag, String value, EventParams eventParams) {
        return logEventWithParamObject(eventTag, value, eventParams);
    }

    public EventManager onEventWithValue(EVENT_TAG eventTag, String value) {
        return logEventWithParams(eventTag, value);
    }

    /**
     * The long named value is forwarded as the duration.
     */
    public EventManager onEventWithValue(EVENT_TAG eventTag, String params, long value) {
        return logEventWithDuration(eventTag, params, value);
    }

    public EventManager onEventWithDuration(EVENT_TAG eventTag, String params, long du) {
        return logEventWithDuration(eventTag, params, du);
    }

    /**
     * Forwards to the property-building method, so properties become property1, property2 and so
     * on.
     */
    public EventManager onEventWithDuration(EVENT_TAG eventTag, String params, long du, Object... properties) {
        return logEventWithDurationAndProperties(eventTag, params, du, properties);
    }

    public EventManager onEventWithProperty(EVENT_TAG eventTag, String params, Object... properties) {
        return logEventWithProperties(eventTag, params, properties);
    }

    public EventManager notifyEvent(EVENT_TAG eventTag) {
        return logEvent(eventTag);
    }

    public EventManager notifyEvent(EVENT_TAG eventTag, String value) {
        return logEventWithParams(eventTag, value);
    }

    public EventManager recordEvent(EVENT_TAG eventTag) {
        return logEvent(eventTag);
    }

    public EventManager recordEvent(EVENT_TAG eventTag, String value) {
        return logEventWithParams(eventTag, value);
    }

    public EventManager recordEventWithValue(EVENT_TAG eventTag, String value) {
        return logEventWithParams(eventTag, value);
    }
}
