/* Stand-in for the lorvatec monitor SDK (not served by any registry): only the members the app's monitor classes call. */
package com.lorvatec.monitor.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBuilder {
    /** Wraps a report body as {"type": type, "body": body}. */
    public static String build(String type, String body) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("body", body);
        return message.toString();
    }
}
