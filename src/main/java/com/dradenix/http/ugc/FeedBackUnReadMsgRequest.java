/*
 * Sends last_id, the id of the newest message shown, and maps the newer messages into
 * FeedBackList.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.ugc.bean.FeedBackList;

/**
 * The feedback messages newer than the last one shown.
 */
public class FeedBackUnReadMsgRequest extends UGCBaseRequest<FeedBackList> {
    public FeedBackUnReadMsgRequest(String lastMsgId) {
        super("feedback/json/get_unread_msg");
        addKeyValue("last_id", lastMsgId);
    }
}
