/*
 * Describes one city search hit, with two sets of names: the weather-side id and names, and the
 * newer id with unified local names. It also carries a list of colored labels.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;
import java.util.List;

public class CitySearchResultData implements Serializable {
    public int id; //城市id（天气）
    public String name; //城市名称（天气）
    public String pname; //城市的父名称（天气）
    public String counname; //国家名称

    public int newId; //新城市编号
    public String localName; //统一的local名称
    public String localPname; //统一的lpname名称
    public String localCounname; //统一的国家名称

    /**
     * city_lable has no initializer, so it is null when the data has no labels.
     */
    public List<CityLable> city_lable; //城市的标签

    public static class CityLable {
        public String color; //标签的颜色
        public String name; //标签的名称
    }
}
