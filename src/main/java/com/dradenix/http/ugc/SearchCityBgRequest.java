/*
 * Sends no parameters; builds its own full address and maps the background data into
 * CitySearchBgData.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.ugc.bean.CitySearchBgData;
import com.dradenix.requestcore.MJToEntityRequest;

/**
 * 城市搜索页的背景图片及文字
 */
public class SearchCityBgRequest extends MJToEntityRequest<CitySearchBgData> {
    public SearchCityBgRequest() {
        super("https://ugc.api.dradenix.com/sns/json/city/search_background");
    }
}
