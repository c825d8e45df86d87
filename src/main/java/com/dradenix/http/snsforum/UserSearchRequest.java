/*
 * Searches users by keyword using page-number paging (page_no and page_size) rather than the
 * cursor paging of the other list requests.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.UserSearchResult;

/**
 * 查找用户列表
 */
public class UserSearchRequest extends BaseNewLiveRequest<UserSearchResult> {
    public UserSearchRequest(String key, int pageNumber, int pageSize) {
        super("user/personal/json/user_search");
        addKeyValue("key_word", key);
        addKeyValue("page_no", pageNumber);
        addKeyValue("page_size", pageSize);
    }
}
