/*
 * Response extending MJBaseRespRc with a list of city entries, each holding names, local names,
 * two int ids and a list of city labels.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class ScenicCityEntity extends MJBaseRespRc {


    public List<CityListBean> city_list;

    public static class CityListBean {
        /**
         * name : 九寨沟县
         * pname : 阿坝藏族羌族自治州（阿坝州）
         * counname : 中国
         * newId : 6818
         * city_lable : [{"id":1,"lable_name":"休闲度假","show_name":"TAG_RELAX"},{"id":5,"lable_name":"古镇","show_name":"TAG_OLD_TOWN"},{"id":6,"lable_name":"美食","show_name":"TAG_GOOD_FOOD"},{"id":10,"lable_name":"旅游胜地","show_name":"TAG_RESORT"},{"id":14,"lable_name":"必去景点","show_name":"TAG_PLACE_GO"}]
         * id : 81
         * localName : 중국 조우자거우 카오우
         * localPname : 중국 아바쭝쭝조할주
         * localCounname : 중국
         */

        public String name;
        public String pname;
        public String counname;
        /**
         * newId and id are separate ints, and the sample above shows them differing for the same
         * city.
         */
        public int newId;
        public int id;
        public String localName;
        public String localPname;
        public String localCounname;
        /**
         * Reuses the CityLable type nested in CitySearchResultData instead of declaring its own.
         */
        public List<CitySearchResultData.CityLable> city_lable;
    }
}
