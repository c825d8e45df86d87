/*
 * Fetches one page of a forum's topic list, parsed as TopicList.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.tool.DeviceTool;

public class TopicListRequest extends ForumBaseRequest<TopicList> {

    public TopicListRequest(int page, int type, String forum_id, int hasCoterie) {
        super("forum/json/get_topic_list");
        addKeyValue("page_no", page);
        // The type argument is sent as page_length and hasCoterie as type, so callers must pass
        // them by position.
        addKeyValue("page_length", type);
        addKeyValue("forum_id", forum_id);
        addKeyValue("type", hasCoterie);
        // is_webp is 1 when DeviceTool.isAvailable() returns true, and 0 otherwise.
        addKeyValue("is_webp", DeviceTool.isAvailable() ? 1 : 0);
    }
}
