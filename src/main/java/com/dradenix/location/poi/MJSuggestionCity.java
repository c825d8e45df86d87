/*
 * Holds one read-only city suggestion that MJPoiSearch copies from the source result: name, city
 * code, area code and suggestion count. MJPoiResult keeps these in its suggestion list, which is
 * empty rather than null when the source gave none.
 */
package com.dradenix.location.poi;

/**
 * 关键字在本城市无结果时建议的城市
 */
public class MJSuggestionCity {
    private String cityName;
    private String cityCode;
    private String adCode;
    private int suggestionNum;

    public MJSuggestionCity(String cityName, String cityCode, String adCode, int suggestionNum) {
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.adCode = adCode;
        this.suggestionNum = suggestionNum;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public int getSuggestionNum() {
        return suggestionNum;
    }
}
