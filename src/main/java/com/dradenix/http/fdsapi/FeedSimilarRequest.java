/*
 * Requests similar feeds from the FDS detail_rcm path using a full URL, extending
 * MJToStringRequest rather than FdsApiBaseRequest.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.tool.DeviceTool;

/**
 * 请求相似feed_id接口
 */
public class FeedSimilarRequest extends MJToStringRequest {

    public FeedSimilarRequest(long feedId, long feed_category, String recJson, int fromType, String token) {
        super("https://ffds.api.weather-app.example/feed_rcm/detail_rcm");
        addKeyValue("feed_id", feedId);
        // The same feed_category value is sent under both feed_category and category_id; token is
        // sent as click_parameter.
        addKeyValue("feed_category", feed_category);
        addKeyValue("category_id", feed_category);
        addKeyValue("rec_json", recJson);
        addKeyValue("is_webp", DeviceTool.isAvailable() ? 1 : 0);
        addKeyValue("type", fromType);
        addKeyValue("click_parameter", token);
        addParam("net", DeviceTool.getNetworkType());
        addKeyValue("client_ip", DeviceTool.getIpAddress());
    }
}
