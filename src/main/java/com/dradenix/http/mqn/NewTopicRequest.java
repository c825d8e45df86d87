/*
 * Posts a new topic built entirely from the caller's map; only the base result fields come back.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.HashMap;

public class NewTopicRequest extends ForumBaseRequest<MJBaseRespRc> {

    public NewTopicRequest(HashMap<String, String> paramsMap) {
        super("topic/json/new_topic", paramsMap);
    }
}
