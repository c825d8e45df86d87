/*
 * Sends the search word under key and maps the matching cities into SearchCityResp; it extends
 * MJToEntityRequest directly.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.ugc.bean.SearchCityResp;
import com.dradenix.requestcore.MJToEntityRequest;

/**
 * 按名称搜索城市
 */
public class SearchCityNewRequest extends MJToEntityRequest<SearchCityResp> {
    public SearchCityNewRequest(String key) {
        super("https://ugc.api.dradenix.com/sns/json/city/search");
        addKeyValue("key", key);
    }
}
