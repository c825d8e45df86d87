/*
 * Template for reverse geocoding (coordinates to address), with two paths that share one query
 * parser. reverseGeoCode sends the converted query to doSearch and forwards the parsed
 * asynchronous result and status code to the caller's listener. reverseGeoCodeSync calls
 * doSyncSearch directly and parses its return value with a separate sync result parser. Subclasses
 * supply the three parsers and both search methods, and each call creates new parser instances.
 */
package com.dradenix.location.worker;

import android.content.Context;

import com.dradenix.location.MJOnReGeoCodeSearchListener;
import com.dradenix.location.geo.IReGeoQueryParser;
import com.dradenix.location.geo.IReGeoResultParser;
import com.dradenix.location.geo.ISyncReGeoResultParser;
import com.dradenix.location.geo.MJReGeoCodeAddress;
import com.dradenix.location.geo.MJReGeoCodeQuery;

/**
 * 逆向地理编码:将地理坐标转换成结构化的地址/位置描述，属于地址解析，通俗的说就是根据坐标找地址名称的过程。
 */
public abstract class AbsReGeoWorker <GeoQuery, AsyncResult, SyncResult> {
    public void reverseGeoCode(Context context, MJReGeoCodeQuery geoCodeQuery, final MJOnReGeoCodeSearchListener listener) {
        final IReGeoQueryParser<GeoQuery> geoQueryParser = createQueryParser();
        final IReGeoResultParser<AsyncResult> geoResultParser = createResultParser();

        // Both parsers must be non-null; they are checked before the query is parsed or any search
        // starts.
        if (geoQueryParser == null) {
            throw new IllegalStateException("getQueryParser() should not return null");
        }
        if (geoResultParser == null) {
            throw new IllegalStateException("getResultParser() should not return null");
        }
        doSearch(context,geoQueryParser.parse(geoCodeQuery), new AbsMJOnGeoSearchListener<AsyncResult>()
        {
            @Override
            public void onSearchResult(AsyncResult result, int code) {
                // A null listener still lets the search run; only the callback is dropped.
                if(listener != null){
                    listener.onReGeoCodeSearched(geoResultParser.parse(result),code);
                }
            }
        });

    }

    /**
     * Runs the search on the calling thread and returns null when doSyncSearch yields null,
     * without calling the result parser; otherwise the parser's output is returned as is.
     */
    public MJReGeoCodeAddress reverseGeoCodeSync(Context context, MJReGeoCodeQuery geoCodeQuery) {
        final IReGeoQueryParser<GeoQuery> geoQueryParser = createQueryParser();
        final ISyncReGeoResultParser<SyncResult> geoResultParser = createSyncResultParser();

        if (geoQueryParser == null) {
            throw new IllegalStateException("getQueryParser() should not return null");
        }
        if (geoResultParser == null) {
            throw new IllegalStateException("getResultParser() should not return null");
        }
        SyncResult syncResult = doSyncSearch(context,geoQueryParser.parse(geoCodeQuery));
        if(syncResult != null) {
            return geoResultParser.parse(syncResult);
        }
        return null;
    }

    abstract IReGeoQueryParser<GeoQuery> createQueryParser();
    abstract ISyncReGeoResultParser<SyncResult> createSyncResultParser();
    abstract IReGeoResultParser<AsyncResult> createResultParser();
    abstract void doSearch(Context context, GeoQuery query, AbsMJOnGeoSearchListener<AsyncResult> listener);
    abstract SyncResult doSyncSearch(Context context, GeoQuery query);
    public interface AbsMJOnGeoSearchListener<Result> {
        public void onSearchResult(Result result, int resultCode);
    }
}
