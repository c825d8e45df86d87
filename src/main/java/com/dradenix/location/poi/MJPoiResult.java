/*
 * Holds a search result made of the echoed keyword, the items found and any suggested cities.
 */
package com.dradenix.location.poi;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣点搜索结果
 */
public class MJPoiResult {
    private String keyword;
    private ArrayList<MJPoiItem> pois = new ArrayList<>();
    private List<MJSuggestionCity> suggestionCities = new ArrayList<>();

    public MJPoiResult(String keyword, ArrayList<MJPoiItem> pois, List<MJSuggestionCity> suggestionCities) {
        this.keyword = keyword;
        // Null lists keep their empty defaults, so neither list getter ever returns null. Given
        // lists are stored as the same objects.
        if (pois != null) {
            this.pois = pois;
        }
        if (suggestionCities != null) {
            this.suggestionCities = suggestionCities;
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public ArrayList<MJPoiItem> getPois() {
        return pois;
    }

    public List<MJSuggestionCity> getSuggestionCities() {
        return suggestionCities;
    }
}
