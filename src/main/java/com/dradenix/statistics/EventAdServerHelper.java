/*
 * Sends ad statistics: turns an event's new-ad parameters into JSON, logs a NEW_AD_STAT_PARAMS
 * event through EventManager, and hands the JSON to uploadAdEvent of
 * com.dradenix.statistics.upload.EventUploader, found by reflection.
 */
package com.dradenix.statistics;

import com.dradenix.tool.log.MJLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 广告统计事件助手类
 *
 */
class EventAdServerHelper implements EventHelper {

    @Override
    public void onEvent(EventEntity entity) {
        if (entity == null) {
            return;
        }

        JSONObject jsonObject = entity.toNewAdJSONObject();
        if (jsonObject == null)
            return;
        MJLogger.logDebug("EventAdServerHelper", jsonObject.toString());
        EventManager.getInstance().logEventWithParams(EVENT_TAG.NEW_AD_STAT_PARAMS, "0");

        //此处使用反射调用EventUploader中的uploadAdEvent功能
        try {
            // Because the uploader is looked up by name, a missing class or method is only logged,
            // not fatal; exceptions thrown inside uploadAdEvent arrive wrapped as
            // InvocationTargetException and are logged too.
            Class target = Class.forName("com.dradenix.statistics.upload.EventUploader");
            Method method = target.getDeclaredMethod("uploadAdEvent", JSONObject.class);
            method.invoke(target, jsonObject);
        } catch (ClassNotFoundException e) {
            MJLogger.e("EventAdServerHelper", e);
        } catch (NoSuchMethodException e) {
            MJLogger.e("EventAdServerHelper", e);
        } catch (IllegalAccessException e) {
            MJLogger.e("EventAdServerHelper", e);
        } catch (InvocationTargetException e) {
            MJLogger.e("EventAdServerHelper", e);
        }
    }
}
