package com.dradenix.mjad.splash.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 选区信息
 */
public class CityInfo {
    /**
     * 当前城市专区的列表
     */
    public List<Integer> cityIds = new ArrayList<>();
    /**
     * 当前城市的专区Id
     */
    public int parentCityId = -1;
    /**
     * 当前城市的所属国家Id
     */
    public int countryId = -1;
}
