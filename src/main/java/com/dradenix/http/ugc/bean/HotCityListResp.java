/*
 * Holds hot-city and hot-scenic-spot groups, each tagged with a source int and a list of city id
 * and name items.
 */
package com.dradenix.http.ugc.bean;

import androidx.annotation.Keep;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

@Keep
public class HotCityListResp extends MJBaseRespRc {
    public List<HotCityList> hot_city_list;
    public List<HotSceneList> hot_scenic_spot_list;

    @Keep
    public class HotCityList {
        public int hot_city_source;
        public List<HotCityItem> hot_city_data_list;
    }

    @Keep
    public class HotSceneList {
        public int scenic_spot_source;
        public List<HotCityItem> scenic_spot_data_list;
    }


    @Keep
    public class HotCityItem {
        public int city_id;
        public String city_name;

    }
}
