/*
 * Reports an article click to feed_rcm/report_click, sending the caller's fields plus network type
 * and client IP read from DeviceTool.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.ZakerList;
import com.dradenix.tool.DeviceTool;

public class ArticleReportClickRequest extends FdsApiBaseRequest<ZakerList> {
    public ArticleReportClickRequest(String actionType, String articleId, String actionFrom, String channelCode, String fromType, String token, String clickParameter) {
        super("feed_rcm/report_click");
        addKeyValue("action_type", actionType);
        addKeyValue("article_id", articleId);
        addKeyValue("action_from", actionFrom);
        addKeyValue("channel_code", channelCode);
        addKeyValue("from_type", fromType);
        addKeyValue("token", token);
        addKeyValue("click_parameter", clickParameter);
        // Network type goes through addParam rather than addKeyValue; keep that split when
        // adding fields.
        addParam("net", DeviceTool.getNetworkType());
        // The IP is read when the request is constructed, so a request built now and sent later
        // carries the address from construction time.
        addKeyValue("client_ip", DeviceTool.getIpAddress());
    }

}
