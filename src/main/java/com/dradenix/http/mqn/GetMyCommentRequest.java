/*
 * Fetches the user's comment list from comment_list using only the caller's map entries.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.CommentList;

import java.util.HashMap;

public class GetMyCommentRequest extends ForumBaseRequest<CommentList> {

    public GetMyCommentRequest(HashMap<String, String> paramsMap) {
        super("user/json/comment_list", paramsMap);
    }

}
