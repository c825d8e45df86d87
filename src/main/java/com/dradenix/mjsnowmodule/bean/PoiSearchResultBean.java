/*
 * Pairs a POI with a flag that marks it as the chosen search result.
 */
package com.dradenix.mjsnowmodule.bean;

import com.dradenix.location.poi.MJPoiItem;

public class PoiSearchResultBean {
    public MJPoiItem poiItem;
    public boolean selected;
}
