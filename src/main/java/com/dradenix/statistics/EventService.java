/*
 * Implements Runnable so one statistics event can be processed as a task. run() turns a numeric
 * type code and a Bundle into an EventEntity, then hands that entity to one newly created helper
 * per receiver listed in the tag's mNodes. The type code picks which EventEntity constructor is
 * used and which Bundle keys are read. Codes 2 to 7 need a non-null Bundle, while code 1 and any
 * unknown code build the entity from the tag alone.
 */
package com.dradenix.statistics;

import android.os.Bundle;

import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventService implements Runnable {

    private EVENT_TAG tag = null;

    /**
     * -1 matches no case, so an unset type falls to the default branch.
     */
    private int type = -1;

    private Bundle params = null;

    public EventService(EVENT_TAG tag, int type, Bundle params) {
        this.tag = tag;
        this.type = type;
        this.params = params;
    }

    @Override
    public void run() {
        // Without a tag there is neither an entity nor a receiver list, so nothing is sent.
        if (tag == null) {
            return;
        }

        EventEntity entity = null;

        switch (type) {
            case 1:
                entity = new EventEntity(tag);
                break;
            case 2:
                if (params == null) {
                    return;
                }
                String param2 = params.getString("key_event_params");
                // A missing duration reads as the default -1, which selects the constructor
                // without a duration; 0 and above count as a real duration.
                long duration = params.getLong("key_event_duration", -1);

                if (duration > -1) {
                    entity = new EventEntity(tag, param2, duration);
                } else {
                    entity = new EventEntity(tag, param2);
                }
                break;
            case 3:
                if (params == null) {
                    return;
                }
                // The cast assumes the Serializable stored under this key is an EventParams; a
                // missing key yields null, which is passed on.
                EventParams eventParam = (EventParams) params.getSerializable("key_event_sp");
                entity = new EventEntity(tag, eventParam);
                break;
            case 4:
                if (params == null) {
                    return;
                }
                String param = params.getString("key_event_params");
                EventParams ep = (EventParams) params.getSerializable("key_event_sp");
                entity = new EventEntity(tag, param, ep);
                break;
            case 5:
                if (params == null) {
                    return;
                }
                EventParams eventParam5 = (EventParams) params.getSerializable("key_event_sp");
                JSONObject json5 = null;
                // A JSON parse failure is only logged; the entity is still built, with a null JSON
                // object.
                try {
                    json5 = new JSONObject(params.getString("key_event_json"));
                } catch (JSONException e) {
                    MJLogger.logException("EventService", e);
                }
                entity = new EventEntity(tag, eventParam5, json5);
                break;
            case 6:
                if (params == null) {
                    return;
                }
                String param6 = params.getString("key_event_params");
                JSONObject json6 = null;
                try {
                    json6 = new JSONObject(params.getString("key_event_json"));
                } catch (JSONException e) {
                    MJLogger.logException("EventService", e);
                }
                entity = new EventEntity(tag, param6, json6);
                break;
            case 7:
                if (params == null) {
                    return;
                }
                String param7 = params.getString("key_event_params");
                JSONObject json7 = null;
                try {
                    json7 = new JSONObject(params.getString("key_event_json"));
                } catch (JSONException e) {
                    MJLogger.logException("EventService", e);
                }
                long duration7 = params.getLong("key_event_duration", -1);
                if (duration7 > -1) {
                    entity = new EventEntity(tag, param7, duration7, json7);
                } else {
                    entity = new EventEntity(tag, param7, json7);
                }
                break;
            default:
                entity = new EventEntity(tag);
                break;
        }

        try {
            EVENT_RECEIVER[] nodes = tag.mNodes;
            for (EVENT_RECEIVER node : nodes) {
                // newInstance needs an accessible no-argument constructor in each helper class; a
                // new helper is created for every event.
                EventHelper helper = node.mReceiverClz.newInstance();
                helper.onEvent(entity);
            }
        } catch (InstantiationException e) {
            MJLogger.logException("EventService", e);
        } catch (IllegalAccessException e) {
            MJLogger.logException("EventService", e);
        }
    }
}
