/*
 * Sends no parameters; builds its full address itself rather than through UGCBaseRequest, and maps
 * the answer into HotCityListResp.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.ugc.bean.HotCityListResp;
import com.dradenix.requestcore.MJToEntityRequest;

/**
 * 热门城市及热门景点列表
 */
public class HotCityListRequest extends MJToEntityRequest<HotCityListResp> {
    public HotCityListRequest() {
        super("https://ugc.api.dradenix.com/sns/json/city/hot_list");
    }
}
