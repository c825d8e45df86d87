/*
 * Forward geocoding backed by the AMap search SDK: it plugs AMap query and result parsers into
 * AbsGeoWorker and runs each search through GeocodeSearch.
 */
package com.dradenix.location.worker;

import android.content.Context;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dradenix.location.geo.AmapGeoQueryParser;
import com.dradenix.location.geo.AmapGeoResultParser;
import com.dradenix.location.geo.IGeoQueryParser;
import com.dradenix.location.geo.IGeoResultParser;

import java.util.List;

/**
 * 高德定向编码
 */
public class AmapGeoWorker extends AbsGeoWorker<GeocodeQuery, GeocodeResult, List<GeocodeAddress>> {
    @Override
    IGeoQueryParser<GeocodeQuery> createQueryParser() {
        return new AmapGeoQueryParser();
    }

    @Override
    IGeoResultParser<GeocodeResult> createResultParser() {
        return new AmapGeoResultParser();
    }

    @Override
    void doSearch(Context context, GeocodeQuery query, final AbsMJOnGeoSearchListener<GeocodeResult> listener) {
        // A new GeocodeSearch is built per call, so each search has its own listener and
        // concurrent searches do not share callbacks.
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int statusCode) {
                // The AMap result and status code are passed on untouched; AbsGeoWorker's result
                // parser converts them afterwards.
                if(listener != null){
                    listener.onSearchResult(geocodeResult, statusCode);
                }
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int statusCode) {

            }
        });
        // Starts the asynchronous AMap lookup; the result and status code arrive later in
        // onGeocodeSearched.
        search.getFromLocationNameAsyn(query);
    }
}
