/*
 * Entry point for push SDK message callbacks. It decodes the payload as UTF-8 JSON into PushData,
 * asks PushTypeFactory for the matching type, and lets that type show the notification. A missing
 * payload, failed parsing or no matching type ends the call silently.
 */
package com.dradenix.push;

import android.content.Context;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.dradenix.tool.log.MJLogger;

import java.nio.charset.StandardCharsets;

/**
 * Receives the push SDK's messages: the payload is a PushData JSON object, shown through its
 * push type; a payload that is no PushData, or a type the factory drops, shows nothing.
 */
public class MJPushIntentService extends GTIntentService {
    private static final String TAG = "MJPushIntentService";

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload == null) {
            // A message without a payload is ignored.
            return;
        }
        PushData data;
        try {
            data = new Gson().fromJson(new String(payload, StandardCharsets.UTF_8), PushData.class);
        } catch (Exception e) {
            MJLogger.e(TAG, e);
            return;
        }
        AbsPushType pushType = PushTypeFactory.createPushType(data);
        // The factory may return null, in which case nothing is shown.
        if (pushType != null) {
            pushType.showPush(context);
        }
    }
}
