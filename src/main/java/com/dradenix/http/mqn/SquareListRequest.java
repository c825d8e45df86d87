/*
 * Fetches the topic list of one square, either from explicit arguments with defaults or from a
 * caller map with none.
 */
package com.dradenix.http.mqn;

import android.text.TextUtils;

import com.dradenix.http.mqn.entity.TopicSquareList;
import com.dradenix.tool.DeviceTool;

import java.util.HashMap;

public class SquareListRequest extends ForumBaseRequest<TopicSquareList> {
    public SquareListRequest(long squareId, String cursor, String type, String pageLenth) {
        super("topic/json/get_square_topic_list");
        addKeyValue("square_id", squareId);
        // TextUtils.isEmpty is true for both null and "", so either value leaves type out of the
        // request.
        if (!TextUtils.isEmpty(type)) {
            addKeyValue("type", type);
        }
        // pageLenth is sent as page_past; page_length itself is fixed at 20 a few lines below.
        if (!TextUtils.isEmpty(pageLenth)) {
            addKeyValue("page_past", pageLenth);
        }
        addKeyValue("page_cursor", cursor);
        addKeyValue("page_length", 20);
        // is_webp is 1 when DeviceTool.isAvailable() returns true, and 0 otherwise.
        addKeyValue("is_webp", DeviceTool.isAvailable() ? 1 : 0);
    }

    /**
     * This form sends only the map entries, so neither the fixed page_length of 20 nor is_webp is
     * added.
     */
    public SquareListRequest(HashMap<String, String> paramsMap) {
        super("topic/json/get_square_topic_list", paramsMap);
    }
}
