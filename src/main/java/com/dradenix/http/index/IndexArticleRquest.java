/*
 * Builds a get_more_feed request on the index host, sending live_index_no as index_level, city_id
 * as city_id and locationcity as region_id.
 */
package com.dradenix.http.index;

public class IndexArticleRquest extends IndexBaseRequest {

    public IndexArticleRquest(String live_index_no, int city_id, int locationcity) {
        super("json/index/get_more_feed");
        addKeyValue("index_level", live_index_no);
        addKeyValue("city_id", city_id);
        addKeyValue("region_id", locationcity);
    }
}
