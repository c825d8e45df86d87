/*
 * Holds one bridge message as five string fields and converts it to and from JSON. toJson writes
 * the fields under fixed keys for sending, and toArrayList parses the array the page returns into
 * Message objects, leaving a field null when its key is absent.
 */
package com.dradenix.webview.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One message between the page's WebViewJavascriptBridge and the app: a call of a handler
 * (handlerName, data, callbackId) or the answer to an earlier call (responseId, responseData).
 */
public class Message {

    /**
     * Key names used by both toJson and toArrayList, so renaming one changes the JSON format in
     * both directions.
     */
    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";
    private static final String DATA = "data";
    private static final String HANDLER_NAME = "handlerName";

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of storing null, so unset
            // fields are simply absent from the output.
            json.put(CALLBACK_ID, callbackId);
            json.put(DATA, data);
            json.put(HANDLER_NAME, handlerName);
            json.put(RESPONSE_DATA, responseData);
            json.put(RESPONSE_ID, responseId);
        } catch (JSONException e) {
            // On a JSONException the caller gets null instead of a JSON string.
            return null;
        }
        return json.toString();
    }

    /** Messages of the JSON array the page's queue returns. */
    public static List<Message> toArrayList(String jsonStr) {
        List<Message> list = new ArrayList<>();
        try {
            // A malformed string, or one that is not an array, throws here, and the result is then
            // an empty list.
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Message m = new Message();
                // Checking has first keeps absent keys null; getString also turns a non-string
                // value, such as a number, into its string form.
                m.setHandlerName(json.has(HANDLER_NAME) ? json.getString(HANDLER_NAME) : null);
                m.setCallbackId(json.has(CALLBACK_ID) ? json.getString(CALLBACK_ID) : null);
                m.setResponseData(json.has(RESPONSE_DATA) ? json.getString(RESPONSE_DATA) : null);
                m.setResponseId(json.has(RESPONSE_ID) ? json.getString(RESPONSE_ID) : null);
                m.setData(json.has(DATA) ? json.getString(DATA) : null);
                list.add(m);
            }
        } catch (JSONException e) {
            // A parse error part-way keeps the messages already added: if element 2 is not an
            // object, elements 0 and 1 are still returned.
            return list;
        }
        return list;
    }
}
