/*
 * Runs place searches by keyword, either near a point or within a city, and reverse-geocodes map
 * coordinates. Every outcome goes to the callback given at construction. Each search builds a
 * fresh MJPoiSearch and records its keyword in currentKeyword. The shared PoiSearchListener drops
 * any answer whose keyword no longer matches, so only the latest query reaches the callback.
 * Matching places are wrapped in PoiSearchResultBean items with the first one preselected, while
 * reverse geocoding uses one MJLocationManager and a single listener that turns the result code
 * into onGeoSuccess or onGeoFail.
 */
package com.dradenix.mjsnowmodule.presenter;

import android.content.Context;
import android.widget.EditText;

import com.amap.api.maps.model.LatLng;
import com.dradenix.base.MJPresenter;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.MJOnReGeoCodeSearchListener;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.geo.MJReGeoCodeQuery;
import com.dradenix.location.geo.MJReGeoCodeResult;
import com.dradenix.location.poi.MJOnPoiSearchListener;
import com.dradenix.location.poi.MJPoiItem;
import com.dradenix.location.poi.MJPoiResult;
import com.dradenix.location.poi.MJPoiSearch;
import com.dradenix.location.poi.MJSearchBound;
import com.dradenix.location.poi.MJSuggestionCity;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjsnowmodule.bean.PoiSearchResultBean;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SnowPoiKeywordSearchPresenter extends MJPresenter<SnowPoiKeywordSearchPresenter.SnowPKSearchCallback> {
    private String logTag = "SnowPoiKeywordSearchPresenter";
    private Context context = AppDelegate.getAppContext();
    /**
     * Replaced by each search call, so it holds only the most recent query object.
     */
    private MJPoiSearch poiSearch;
    private final MJLocationManager locationManager = new MJLocationManager();
    /**
     * Keyword of the latest search; results carrying any other keyword are discarded as stale.
     */
    private String currentKeyword;

    public interface SnowPKSearchCallback extends ICallback {
        void onSearchResult(List<PoiSearchResultBean> data);

        void onSearchFail();

        void onGeoSuccess(MJReGeoCodeResult result, int rCode);
        void onGeoFail();
    }

    public SnowPoiKeywordSearchPresenter(SnowPKSearchCallback callback) {
        super(callback);
    }

    /**
     * Returns null for null input and an immutable empty list for an empty one. Otherwise it
     * builds one bean per place in the same order, with only index 0 marked selected; for example,
     * three places give beans [selected, unselected, unselected].
     */
    private List<PoiSearchResultBean> toResultBeans(ArrayList<MJPoiItem> poiItemList) {
        if (poiItemList == null) {
            return null;
        }
        if (poiItemList.isEmpty()) {
            return Collections.emptyList();
        }

        List<PoiSearchResultBean> resultBeanList = new ArrayList<>();

        for (int i = 0; i < poiItemList.size(); i++) {
            PoiSearchResultBean item = new PoiSearchResultBean();
            item.poiItem = poiItemList.get(i);

            if(i == 0){
                item.selected = true;
            }

            resultBeanList.add(item);
        }

        return resultBeanList;
    }

    private class PoiSearchListener implements MJOnPoiSearchListener {

        @Override
        public void onPoiSearched(MJPoiResult result, int rCode) {
            // Only result code 1000 is handled as a response; any other code is just logged.
            if (rCode == 1000) {
                if (result != null && result.getKeyword() != null) {
                    String searchTag = result.getKeyword();
                    // An earlier search can answer after a newer one has started; comparing with
                    // currentKeyword keeps its places from replacing the newer results.
                    if (!searchTag.equals(currentKeyword)) {
                        return;
                    }


                    List<PoiSearchResultBean> resultBeanList = toResultBeans(result.getPois());
                    List<MJSuggestionCity> suggestionCities = result.getSuggestionCities();
                    // Places found go to onSearchResult, and suggested cities without places count
                    // as a failure. An answer with neither only logs and leaves the callback
                    // uncalled.
                    if (resultBeanList != null && !resultBeanList.isEmpty()) {
                        callback.onSearchResult(resultBeanList);
                    } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        MJLogger.info(logTag, "没有搜索到附近地点");
                        // 搜索到城市，但是没有搜索到附近地点
                        callback.onSearchFail();
                    } else {
                        MJLogger.info(logTag, "没结果");
                    }
                } else {
                    MJLogger.info(logTag, "结果为空");
                }
            } else {
                MJLogger.info(logTag, rCode + "");
            }
        }

        @Override
        public void onPoiItemSearched(MJPoiItem poiItem, int rCode) {

        }
    }

    /**
     * Returns the trimmed text, or an empty string when the field or its text is null or holds
     * only whitespace.
     */
    public String getInputText(EditText et) {
        if ((et == null) || (et.getText() == null) || (et.getText().toString().trim().equals(""))) {
            return "";
        }

        return et.getText().toString().trim();
    }

    /**
     * Requests the first page of up to 20 places within a bound of 5000 around the point. When the
     * point is null no request is sent, yet currentKeyword still changes, so answers to an earlier
     * pending search are then ignored.
     */
    public void searchNearby(String keyword, String adCode, MJLatLonPoint latLngPoint) {
        poiSearch = new MJPoiSearch(context);
        poiSearch.setQuery(keyword, "", adCode);
        currentKeyword = keyword;
        poiSearch.setPageSize(20);// 设置每页最多返回多少条poiitem
        poiSearch.setPageNum(1);// 设置查第一页
        if (latLngPoint != null) {
            poiSearch.setListener(new PoiSearchListener());
            poiSearch.setBound(new MJSearchBound(latLngPoint, 5000));// 设置搜索范围
            poiSearch.searchAsync();
        }
    }

    /**
     * Unlike searchNearby, this sets no bound and no page number, and it always sends the request.
     */
    public void searchByKeyword(String keyword, String city) {
        poiSearch = new MJPoiSearch(context);
        poiSearch.setQuery(keyword, "", city);
        currentKeyword = keyword;
        poiSearch.setPageSize(20);// 设置每页最多返回多少条poiitem
        poiSearch.setListener(new PoiSearchListener());
        poiSearch.searchAsync();
    }

    public void reverseGeocode(LatLng latLng) {
        MJLatLonPoint latLonPoint = new MJLatLonPoint(latLng.latitude, latLng.longitude);
        MJReGeoCodeQuery query = new MJReGeoCodeQuery(latLonPoint, 0);
        locationManager.reGeoCode(AppDelegate.getAppContext(), query, reGeoCodeListener);
    }

    /**
     * Reports success only for code 1000 with a non-null result; every other combination calls
     * onGeoFail.
     */
    private final MJOnReGeoCodeSearchListener reGeoCodeListener = new MJOnReGeoCodeSearchListener() {
        @Override
        public void onReGeoCodeSearched(MJReGeoCodeResult result, int rCode) {
            if(rCode == 1000 && result != null){
            callback.onGeoSuccess(result, rCode);
            }else{
                callback.onGeoFail();
            }
        }
    };

    public MJLocation getHistoryLocation(){
       return HistoryLocationHelper.getHistoryLocation(context,MJLocationSource.AMAP_LOCATION);
    }
}
