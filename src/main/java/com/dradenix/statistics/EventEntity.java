/*
 * Holds one event to be sent: its tag, the per-receiver parameters, an optional duration and
 * optional extra properties kept as JSON text. Constructors fill these from the caller's
 * arguments. The to*JSONObject and to*String methods render the event for each kind of receiver,
 * all sharing one static EventCommBody for the common fields.
 */
package com.dradenix.statistics;

import android.text.TextUtils;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventEntity implements Serializable {
    private static final long serialVersionUID = -8218679565375814290L;

    private static final String TAG = "EventEntity";

    public static final EventCommBody common = new EventCommBody();

    public EVENT_TAG mEventTag;

    /**
     * Stays empty unless a constructor with a duration sets it; it is sent as the du field.
     */
    public String mDu = "";

    public EventParams mEventParams;

    /**
     * JSON text of extra properties; when set it is parsed back and sent under "properties".
     */
    public String extra;

    public EventEntity(EVENT_TAG eventTag) {
        mEventTag = eventTag;
    }

    /**
     * Sets the value for every receiver of the tag except RT_SERVER.
     */
    public EventEntity(EVENT_TAG eventTag, String value) {
        this(eventTag);
        mEventParams = new EventParams();
        for (EVENT_RECEIVER RECEIVER : eventTag.mNodes) {
            if (EVENT_RECEIVER.RT_SERVER == RECEIVER) {
                continue;
            }
            mEventParams.setParams(RECEIVER, value);
        }
    }

    /**
     * Unlike the two-argument constructor, sets the value for every receiver of the tag, RT_SERVER
     * included; du is stored as text, e.g. 1500 becomes "1500".
     */
    public EventEntity(EVENT_TAG eventTag, String value, long du) {
        this(eventTag);
        mDu = String.valueOf(du);

        mEventParams = new EventParams();
        for (EVENT_RECEIVER RECEIVER : eventTag.mNodes) {
            mEventParams.setParams(RECEIVER, value);
        }
    }

    public EventEntity(EVENT_TAG eventTag, EventParams params) {
        this(eventTag);
        mEventParams = params;
    }

    public EventEntity(EVENT_TAG tag, EventParams params, JSONObject json) {
        this(tag, params);
        if (json != null) {
            extra = json.toString();
        }
    }

    /**
     * Starts from the value set per receiver, then passes params on to EventParams.setParams.
     */
    public EventEntity(EVENT_TAG tag, String value, EventParams params) {
        this(tag, value);
        mEventParams.setParams(params);
    }

    public EventEntity(EVENT_TAG tag, String value, JSONObject json) {
        this(tag, value);
        if (json != null) {
            extra = json.toString();
        }
    }

    public EventEntity(EVENT_TAG tag, String value, long du, JSONObject json) {
        this(tag, value, du);
        if (json != null) {
            extra = json.toString();
        }
    }

    /**
     * 获取传递给新广告系统的数据
     *
     * @return 参数为空时返回null
     */
    public JSONObject toNewAdJSONObject() {
        // Returns null when there are no parameters, when the new-ad string is empty, or when it
        // is not valid JSON.
        JSONObject jo = null;
        try {
            String params = mEventParams != null ? mEventParams.getNewAdParams() : "";
            if (!TextUtils.isEmpty(params)) {
                jo = new JSONObject(params);
            }
        } catch (JSONException e) {
            MJLogger.e(TAG, e);
        }
        return jo;
    }

    /**
     * 获取传递给RT统计接口的数据
     *
     * @return 参数为空时返回null
     */
    public JSONObject toRTJSONObject() {
        // Returns null when the RT parameter is empty. If that parameter is not valid JSON, the
        // exception is logged and an object holding only "common" is returned.
        JSONObject result = new JSONObject();
        try {
            result.put("common", common.getJsonObject());
            String param = mEventParams != null ? mEventParams.getRTServerParam() : "";
            if (!TextUtils.isEmpty(param)) {
                result.put("params", new JSONObject(param));
            } else {
                result = null;
            }
        } catch (JSONException e) {
            MJLogger.e(TAG, e);
        }
        return result;
    }

    /**
     * Same layout as toString, except that value comes from getServerParam instead of the whole
     * EventParams text; a JSONException leaves only the fields put so far.
     */
    public String toServerString() {
        JSONObject result = new JSONObject();
        try {
            result.put("common", common.getJsonObject());
            JSONObject event = new JSONObject();
            event.put("key", mEventTag.name());
            event.put("value", mEventParams != null ? mEventParams.getServerParam() : "");
            event.put("du", mDu);
            result.put("event", event);
            if (extra != null) {
                result.put("properties", new JSONObject(extra));
            }
        } catch (JSONException e) {
            MJLogger.e(TAG, e);
        }
        return result.toString();
    }

    @Override
    public String toString() {
        JSONObject result = new JSONObject();
        try {
            result.put("common", common.getJsonObject());
            JSONObject event = new JSONObject();
            event.put("key", mEventTag.name());
            event.put("value", mEventParams != null ? mEventParams.toString() : "");
            event.put("du", mDu);
            result.put("event", event);
            if (extra != null) {
                result.put("properties", new JSONObject(extra));
            }
        } catch (JSONException e) {
            MJLogger.e(TAG, e);
        }
        return result.toString();
    }
}
