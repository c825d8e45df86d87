/*
 * Fetches square detail along with its join list, one page of twenty at a time, parsed as
 * TopicInfo.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicInfo;

public class GetTopicInfoRequest extends ForumBaseRequest<TopicInfo> {

    /**
     * 获取目标会话话题信息(二级页)
     */
    public GetTopicInfoRequest(long squareId, String pageNo) {
        super("square/json/get_detail_joinlist");
        addKeyValue("square_id", squareId);
        // page_past is fixed at 0 and page_length at 20, so only page_cursor changes with the
        // pageNo argument.
        addKeyValue("page_past", 0);
        addKeyValue("page_cursor", pageNo);
        addKeyValue("page_length", 20);
    }
}
