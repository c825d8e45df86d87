/*
 * Pages the comment messages by cursor and length, sending a refresh flag and a request time.
 */
package com.dradenix.http.message;

import com.dradenix.http.message.bean.CommentMsgResp;
import com.dradenix.http.snsforum.BaseNewLiveRequest;

/**
 * One page of the comment messages.
 */
public class MsgCommentRequest extends BaseNewLiveRequest<CommentMsgResp> {

    public MsgCommentRequest(boolean refresh, int pageLength, String pageCursor, long reqTime) {
        super("user/message/json/comment_list");
        // Sent as a boolean, together with reqTime, so a refresh and a next page can be told
        // apart.
        addKeyValue("is_refresh", refresh);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
        addKeyValue("req_time", reqTime);
    }
}
