/*
 * Asks for the feed messages from the given cursor; the page size is left to the server.
 */
package com.dradenix.http.message;

import com.dradenix.http.message.bean.FeedMsgResp;
import com.dradenix.http.snsforum.BaseNewLiveRequest;

/**
 * One page of the feed messages.
 */
public class MsgFeedRequest extends BaseNewLiveRequest<FeedMsgResp> {

    public MsgFeedRequest(String pageCursor) {
        super("user/message/json/feed_list");
        addKeyValue("page_cursor", pageCursor);
    }
}
