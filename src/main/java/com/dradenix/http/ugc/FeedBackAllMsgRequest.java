/*
 * Sends page_past 0 on a refresh and 1 otherwise, and adds page_cursor only when not refreshing
 * and a cursor is present.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.ugc.bean.FeedBackList;

/**
 * One page of the user's feedback and the answers to it, newest page first; a refresh starts
 * again from the newest page, else the page after the cursor.
 */
public class FeedBackAllMsgRequest extends UGCBaseRequest<FeedBackList> {
    public FeedBackAllMsgRequest(String pageLength, boolean isRefresh, String pageCursor) {
        super("feedback/json/get_all_msg");
        addKeyValue("page_length", pageLength);
        addKeyValue("page_past", isRefresh ? 0 : 1);
        // Example: isRefresh false with a null cursor sends page_past 1 and no page_cursor.
        if (!isRefresh && pageCursor != null) {
            addKeyValue("page_cursor", pageCursor);
        }
    }
}
