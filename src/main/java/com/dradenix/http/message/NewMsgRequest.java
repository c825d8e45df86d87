/*
 * Asks for the unread counts of one city, sending city_id; the reply is NewMsg.
 */
package com.dradenix.http.message;

import com.dradenix.http.message.bean.NewMsg;
import com.dradenix.http.snsforum.BaseNewLiveRequest;

/**
 * Unread counts of each kind of message.
 */
public class NewMsgRequest extends BaseNewLiveRequest<NewMsg> {

    public NewMsgRequest(int cityId) {
        super("user/message/json/new_msg");
        addKeyValue("city_id", cityId);
    }
}
