/*
 * Unlike the other message requests, it extends MJToEntityRequest directly with a full url and
 * sends sns_id through putParam.
 */
package com.dradenix.http.message;

import com.dradenix.http.message.bean.NewMessageCount;
import com.dradenix.requestcore.MJToEntityRequest;

/**
 * Unread message counts and the red points of the live view modules.
 */
public class NewMessageCountRequest extends MJToEntityRequest<NewMessageCount> {

    public NewMessageCountRequest(String snsId) {
        super("https://ugc.api.weather.example/sns/json/message/new_message_count");
        putParam("sns_id", snsId);
    }
}
