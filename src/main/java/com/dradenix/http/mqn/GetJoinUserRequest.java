/*
 * Lists the members who joined one square, twenty per page, parsed as SquareTopicMember.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.SquareTopicMember;

public class GetJoinUserRequest extends ForumBaseRequest<SquareTopicMember> {
    public GetJoinUserRequest(long squareId, String pageNo, int pageCursor) {
        super("square/json/get_joinuser_list");
        addKeyValue("square_id", squareId);
        // pageCursor is sent as page_past and pageNo as page_cursor; page_length stays fixed at
        // 20.
        addKeyValue("page_past", pageCursor);
        addKeyValue("page_cursor", pageNo);
        addKeyValue("page_length", 20);
    }
}
