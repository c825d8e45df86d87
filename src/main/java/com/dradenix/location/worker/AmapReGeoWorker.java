/*
 * Performs reverse geocoding through the AMap GeocodeSearch service for AbsReGeoWorker, which gets
 * the AMap-specific query and result parsers from the three factory methods. doSearch is
 * asynchronous and reports through a listener. doSyncSearch blocks and returns the address
 * directly.
 */
package com.dradenix.location.worker;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dradenix.location.geo.AmapReGeoQueryParser;
import com.dradenix.location.geo.AmapReGeoResultParser;
import com.dradenix.location.geo.AmapSyncReGeoResultParser;
import com.dradenix.location.geo.IReGeoQueryParser;
import com.dradenix.location.geo.IReGeoResultParser;
import com.dradenix.location.geo.ISyncReGeoResultParser;
import com.dradenix.tool.log.MJLogger;

public class AmapReGeoWorker extends AbsReGeoWorker<RegeocodeQuery, RegeocodeResult, RegeocodeAddress> {

	private static final String TAG = "AmapReGeoWorker";

	@Override
	IReGeoQueryParser<RegeocodeQuery> createQueryParser() {
		return new AmapReGeoQueryParser();
	}

	@Override
	IReGeoResultParser<RegeocodeResult> createResultParser() {
		return new AmapReGeoResultParser();
	}

	@Override
	ISyncReGeoResultParser<RegeocodeAddress> createSyncResultParser() {
		return new AmapSyncReGeoResultParser();
	}

	@Override
	void doSearch(Context ctx, RegeocodeQuery query, final AbsMJOnGeoSearchListener<RegeocodeResult> listener) {
		// A new GeocodeSearch is created per call. Only reverse-geocode results are forwarded,
		// with their result code; the forward-geocode callback is left empty because this worker
		// only issues reverse queries.
		GeocodeSearch search = new GeocodeSearch(ctx);
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
				if (listener != null) {
					listener.onSearchResult(regeocodeResult, code);
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {
			}
		});
		search.getFromLocationAsyn(query);
	}

	@Override
	RegeocodeAddress doSyncSearch(Context ctx, RegeocodeQuery query) {
		// getFromLocation blocks the calling thread until the service answers. On an AMapException
		// the error is logged and null is returned.
		GeocodeSearch search = new GeocodeSearch(ctx);
		RegeocodeAddress addr = null;
		try {
			addr = search.getFromLocation(query);
		} catch (AMapException me) {
			MJLogger.error(TAG, me);
		}
		return addr;
	}

}
