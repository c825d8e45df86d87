/*
 * Requests a recommendation page from feed_rcm/recommend, adding is_webp, network type and client
 * IP from DeviceTool.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.ZakerList;
import com.dradenix.tool.DeviceTool;

public class RecommendRequest extends FdsApiBaseRequest<ZakerList> {

    public RecommendRequest(int type, int appId, int start, int count, String refreshId) {
        super("feed_rcm/recommend");
        // Argument names differ from the keys sent: type goes as category_id, appId as city_id,
        // start as page_past, count as page_length.
        addKeyValue("category_id", type);
        addKeyValue("city_id", appId);
        addKeyValue("page_past", start);
        addKeyValue("page_length", count);
        addKeyValue("page_cursor", refreshId);
        addKeyValue("is_webp", DeviceTool.isAvailable() ? 1 : 0);
        addParam("net", DeviceTool.getNetworkType());
        addKeyValue("client_ip", DeviceTool.getIpAddress());
    }
}
