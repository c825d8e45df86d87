/*
 * Template for forward geocoding (address to coordinates). searchGeoCode asks the subclass for a
 * query parser and a result parser, converts the MJGeoCodeQuery into the provider's query type,
 * and hands it to doSearch. The provider answers through AbsMJOnGeoSearchListener. Its result is
 * converted back by the result parser before reaching the caller's MJOnGeoCodeSearchListener, and
 * the provider's status code is passed on unchanged.
 */
package com.dradenix.location.worker;

import android.content.Context;

import com.dradenix.location.MJOnGeoCodeSearchListener;
import com.dradenix.location.geo.IGeoQueryParser;
import com.dradenix.location.geo.IGeoResultParser;
import com.dradenix.location.geo.MJGeoCodeQuery;

/**
 * 定向编码:将结构化的地址/位置描述转换为地理坐标，属于地址解析，通俗的说就是根据地址名称找位置坐标的过程。
 */
public abstract class AbsGeoWorker<GeoQuery, AsyncResult, SyncResult> {
    public void searchGeoCode(Context context, MJGeoCodeQuery geoCodeQuery, final MJOnGeoCodeSearchListener listener) {
        final IGeoQueryParser<GeoQuery> geoQueryParser = createQueryParser();
        final IGeoResultParser<AsyncResult> geoResultParser = createResultParser();

        // Both parsers are created fresh on every call and must be non-null; this check runs
        // before any search starts, so a bad subclass fails fast instead of inside the callback.
        if (geoQueryParser == null) {
            throw new IllegalStateException("getQueryParser() should not return null");
        }
        if (geoResultParser == null) {
            throw new IllegalStateException("getResultParser() should not return null");
        }
        doSearch(context, geoQueryParser.parse(geoCodeQuery), new AbsMJOnGeoSearchListener<AsyncResult>() {
            @Override
            public void onSearchResult(AsyncResult result, int code) {
                // A null listener still lets the search run; only the parsed result is dropped.
                if (listener != null) {
                    listener.onGeoCodeSearched(geoResultParser.parse(result), code);
                }
            }
        });
    }

    abstract IGeoQueryParser<GeoQuery> createQueryParser();

    abstract IGeoResultParser<AsyncResult> createResultParser();

    abstract void doSearch(Context context, GeoQuery query, AbsMJOnGeoSearchListener<AsyncResult> listener);

    public interface AbsMJOnGeoSearchListener<Result> {

        public void onSearchResult(Result result, int resultCode);
    }
}
