/*
 * Runs an asynchronous AMap point-of-interest search. Callers set the query, paging, an optional
 * circular bound and a listener, then call searchAsync, which reads those fields at that moment to
 * build the source search. Results come back through the source callback, are converted into
 * MJPoiResult or MJPoiItem, and go to whichever listener is set when they arrive. Setters called
 * after searchAsync affect only later searches.
 */
package com.dradenix.location.poi;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dradenix.location.geo.MJLatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣点搜索，由高德搜索完成
 */
public class MJPoiSearch {
    private final Context context;
    private String keyword;
    private String category;
    private String city;
    /**
     * Ten results per page unless changed; pageNum starts at 0.
     */
    private int pageSize = 10;
    private int pageNum;
    /**
     * Optional; it is ignored when null or when it has no center.
     */
    private MJSearchBound bound;
    private MJOnPoiSearchListener listener;

    public MJPoiSearch(Context context) {
        this.context = context;
    }

    public void setQuery(String keyword, String category, String city) {
        this.keyword = keyword;
        this.category = category;
        this.city = city;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setBound(MJSearchBound bound) {
        this.bound = bound;
    }

    public void setListener(MJOnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchAsync() {
        // Keyword, category and city are passed as set, nulls included.
        PoiSearch.Query query = new PoiSearch.Query(keyword, category, city);
        query.setPageSize(pageSize);
        query.setPageNum(pageNum);
        PoiSearch search;
        try {
            search = new PoiSearch(context, query);
        } catch (Exception e) {
            if (listener != null) {
                listener.onPoiSearched(null, -1);
            }
            return;
        }
        if (bound != null && bound.getCenter() != null) {
            search.setBound(new PoiSearch.SearchBound(toAmap(bound.getCenter()), bound.getRadius()));
        }
        search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                if (listener == null) {
                    return;
                }
                // A null result still reaches the listener with the source's code, so listeners
                // must handle a null result.
                if (poiResult == null) {
                    listener.onPoiSearched(null, rCode);
                    return;
                }
                ArrayList<MJPoiItem> items = new ArrayList<>();
                // Missing item or city lists become empty lists.
                if (poiResult.getPois() != null) {
                    for (PoiItem item : poiResult.getPois()) {
                        items.add(toItem(item));
                    }
                }
                List<MJSuggestionCity> cities = new ArrayList<>();
                if (poiResult.getSearchSuggestionCitys() != null) {
                    for (SuggestionCity c : poiResult.getSearchSuggestionCitys()) {
                        cities.add(new MJSuggestionCity(c.getCityName(), c.getCityCode(), c.getAdCode(), c.getSuggestionNum()));
                    }
                }
                // Falls back to the keyword set here when the result carries no query of its own.
                String key = poiResult.getQuery() == null ? keyword : poiResult.getQuery().getQueryString();
                listener.onPoiSearched(new MJPoiResult(key, items, cities), rCode);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {
                if (listener != null) {
                    // A null item is passed on as null together with its code.
                    listener.onPoiItemSearched(poiItem == null ? null : toItem(poiItem), rCode);
                }
            }
        });
        // Nothing is returned here; every outcome, success or failure, arrives through the
        // listener.
        search.searchPOIAsyn();
    }

    private static LatLonPoint toAmap(MJLatLonPoint point) {
        return new LatLonPoint(point.getLat(), point.getLng());
    }

    /**
     * Converts one source item, keeping a missing coordinate as null.
     */
    private static MJPoiItem toItem(PoiItem item) {
        LatLonPoint point = item.getLatLonPoint();
        return new MJPoiItem(item.getPoiId(), item.getTitle(), item.getSnippet(), item.getProvinceName(),
                item.getCityName(), item.getAdName(), item.getSnippet(),
                point == null ? null : new MJLatLonPoint(point.getLatitude(), point.getLongitude()));
    }
}
