/*
 * Fetches the detail of one square, identified by its numeric square_id; the reply is parsed as
 * TopicSquareInfo.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicSquareInfo;

public class TopicSquareInfoRequest extends ForumBaseRequest<TopicSquareInfo> {
    public TopicSquareInfoRequest(long squareId) {
        super("topic/json/get_square_detail");
        addKeyValue("square_id", squareId);
    }
}
