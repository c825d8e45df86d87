/*
 * Maps the list of forecast cities, each CityInfo with its id, name and province, plus an
 * entrance_name string.
 */
package com.dradenix.http.sunstroke.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Cities that have a forecast, each with its province.
 */
public class SunstrokeCitysBean extends MJBaseRespRc {
    public String entrance_name;
    public List<CityInfo> citys;

    public static class CityInfo {
        public long cityId;
        public String cityName;
        public String province;
    }
}
