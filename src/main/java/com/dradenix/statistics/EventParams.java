/*
 * Holds one event's parameter string for each statistics receiver, in a map keyed by
 * EVENT_RECEIVER. Chainable setters fill the map, and getters return an empty string when a
 * receiver has no entry. setRTParams builds the RT_SERVER entry as a small JSON object.
 * setParams(EventParams) merges another instance's entries in, and toString flattens the whole map
 * into a JSON array. The class is Serializable, so an instance can travel inside a Bundle;
 * EventService reads it back with getSerializable.
 */
package com.dradenix.statistics;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParams implements Serializable {

    private static final String TAG = "EventParams";

    /**
     * Fixed at 0; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 0;

    /**
     * setParams can store a null value; contains then reports true while the getters still return
     * an empty string.
     */
    private Map<EVENT_RECEIVER, String> receiverWithParamPairs = new HashMap<EVENT_RECEIVER, String>();

    /**
     * 拼接出一个JSONObject，结构例如 property1:value1  property2:value2
     */
    public static JSONObject getProperty(Object... propertys) {
        // Keys follow argument position, not the count of non-null values: getProperty("a", null,
        // "c") gives {"property1":"a","property3":"c"}. With no arguments the result is an empty
        // object, and on JSONException the partly filled object is still returned.
        JSONObject object = null;
        try {
            object = new JSONObject();
            for (int i = 0; i < propertys.length; i++) {
                if (propertys[i] != null) {
                    final String key = "property" + (i + 1);
                    object.put(key, propertys[i]);
                }

            }

        } catch (JSONException e) {
            MJLogger.logException(TAG, e);
        }

        return object;
    }

    public boolean contains(EVENT_RECEIVER receiver) {
        return receiverWithParamPairs.containsKey(receiver);
    }

    public String getMiaozhenParam() {
        final String prop = receiverWithParamPairs.get(EVENT_RECEIVER.AD_MONITOR);
        return prop == null ? "" : prop;
    }

    public String getNewAdParams() {
        final String prop = receiverWithParamPairs.get(EVENT_RECEIVER.AD_SERVER);
        return prop == null ? "" : prop;
    }

    /**
     * Returns the live map, not a copy, so callers can change this instance through it.
     */
    protected Map<EVENT_RECEIVER, String> getParaMap() {
        return receiverWithParamPairs;
    }

    public String getParam(EVENT_RECEIVER receiver) {
        final String prop = receiverWithParamPairs.get(receiver);
        return prop == null ? "" : prop;
    }

    public String getRTServerParam() {
        final String prop = receiverWithParamPairs.get(EVENT_RECEIVER.RT_SERVER);
        return prop == null ? "" : prop;
    }

    public String getServerParam() {
        final String prop = receiverWithParamPairs.get(EVENT_RECEIVER.SERVER);
        return prop == null ? "" : prop;
    }

    public String getTDParam() {
        final String prop = receiverWithParamPairs.get(EVENT_RECEIVER.TALKING_DATA);
        return prop == null ? "" : prop;
    }

    public String getUmengParam() {
        final String prop = receiverWithParamPairs.get(EVENT_RECEIVER.UMENG);
        return prop == null ? "" : prop;
    }

    public EventParams setNewAdParams(String params) {
        receiverWithParamPairs.put(EVENT_RECEIVER.AD_SERVER, params);
        return this;
    }

    public EventParams setParams(EVENT_RECEIVER receiver, String params) {
        receiverWithParamPairs.put(receiver, params);
        return this;
    }

    /**
     * 实时统计参数采用json形式
     */
    public EventParams setRTParams(int ad_index, long ad_id, RT_EVENT_TYPE type,
                                   int stat_value) {
        // 数据形式为{ad_index : 1,ad_id : 2,stat_type : 3,stat_value:4}
        JSONObject miaozhenParam = new JSONObject();
        // stat_type carries the enum's mValue, so RT_EVENT_TYPE.CLICK is sent as 2; the resulting
        // string replaces any earlier RT_SERVER entry.
        try {
            miaozhenParam.put("ad_index", ad_index);
            miaozhenParam.put("ad_id", ad_id);
            miaozhenParam.put("stat_type", type.mValue);
            miaozhenParam.put("stat_value", stat_value);
        } catch (Exception e) {
        }

        receiverWithParamPairs.put(EVENT_RECEIVER.RT_SERVER, miaozhenParam.toString());
        return this;
    }

    @Override
    public String toString() {
        // An empty map gives an empty string rather than "[]".
        if (receiverWithParamPairs.isEmpty()) {
            return "";
        }
        JSONArray array = new JSONArray();
        // Each receiver becomes its own one-key object named after the enum constant, e.g.
        // [{"UMENG":"a"},{"SERVER":"b"}]; the order follows HashMap iteration, not insertion.
        for (EVENT_RECEIVER receiver : receiverWithParamPairs.keySet()) {
            String param = receiverWithParamPairs.get(receiver);
            JSONObject object = new JSONObject();
            try {
                object.put(receiver.name(), param);
            } catch (JSONException e) {
                MJLogger.logException(TAG, e);
            }

            array.put(object);
        }
        return array.toString();
    }

    public void setParams(EventParams params) {
        // Copies every entry of the other instance, overwriting keys both share and keeping
        // entries that only this one has.
        for (EVENT_RECEIVER receiver : params.getParaMap().keySet()) {
            setParams(receiver, params.receiverWithParamPairs.get(receiver));
        }
    }

}
