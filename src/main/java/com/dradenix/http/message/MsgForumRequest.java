/*
 * Asks for the forum messages from the given cursor; the page size is left to the server.
 */
package com.dradenix.http.message;

import com.dradenix.http.message.bean.ForumMsgResp;
import com.dradenix.http.snsforum.BaseNewLiveRequest;

/**
 * One page of the forum messages.
 */
public class MsgForumRequest extends BaseNewLiveRequest<ForumMsgResp> {

    public MsgForumRequest(String pageCursor) {
        super("user/message/json/forum_list");
        addKeyValue("page_cursor", pageCursor);
    }
}
