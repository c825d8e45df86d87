/*
 * Builds an index_detail request; the six arguments are sent, in order, as index_type_no,
 * index_level, city_id, date_flag, pressure and uv.
 */
package com.dradenix.http.index;

public class IndexRequest extends IndexBaseRequest {

    public IndexRequest(String live_index_no, String id, int type, String selectTime, int area, String timestamp) {
        super("json/index/index_detail");
        addKeyValue("index_type_no", live_index_no);
        addKeyValue("index_level", id);
        addKeyValue("city_id", type);
        addKeyValue("date_flag", selectTime);
        addKeyValue("pressure", area);
        addKeyValue("uv", timestamp);
    }
}
