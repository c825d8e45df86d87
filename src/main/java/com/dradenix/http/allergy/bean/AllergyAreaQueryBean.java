/*
 * Holds the reply to the allergy area query: a list of cities read from the JSON field citys, each
 * with its name, province, id, coordinates and an incident value.
 */
package com.dradenix.http.allergy.bean;

import com.google.gson.annotations.SerializedName;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

/**
 * Function： 过敏地区查询返回<br>
 */
public class AllergyAreaQueryBean extends MJBaseRespRc {

    @SerializedName("citys")
    public List<AllergyAreas> citys;

    public static class AllergyAreas implements Serializable {
        public String city_name;
        public double lon;
        public double lat;
        public int incident;
        public String province;
        public long city_id;
    }
}
