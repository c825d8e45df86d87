/*
 * Entry point for locating the device, geocoding, reverse geocoding and building POI searches. A
 * locate call first checks a stored agreement flag and falls back to the instance options when
 * none are passed. It then returns a cached location through the listener when
 * HistoryLocationHelper says no new fix is needed. Otherwise it creates a worker for the chosen
 * source and asks that worker for a location. The last location worker is kept in a field so stop
 * can time it out, while geocode and reverse-geocode workers are local to each call and are the
 * Amap ones whatever source is passed.
 */
package com.dradenix.location;

import android.content.Context;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.geo.MJGeoCodeQuery;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.geo.MJReGeoCodeAddress;
import com.dradenix.location.geo.MJReGeoCodeQuery;
import com.dradenix.location.options.MJLocationOptions;
import com.dradenix.location.poi.MJOnPoiSearchListener;
import com.dradenix.location.poi.MJPoiSearch;
import com.dradenix.location.poi.MJSearchBound;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.location.worker.AbsGeoWorker;
import com.dradenix.location.worker.AbsLocationWorker;
import com.dradenix.location.worker.AbsReGeoWorker;
import com.dradenix.location.worker.AmapGeoWorker;
import com.dradenix.location.worker.AmapLocationWorker;
import com.dradenix.location.worker.AmapReGeoWorker;
import com.dradenix.location.worker.CDMALocationWorker;
import com.dradenix.location.worker.GSMLocationWorker;
import com.dradenix.location.worker.IPLocationWorker;
import com.dradenix.location.worker.MJLocationWorker;
import com.dradenix.location.worker.MJV3LocationWorker;
import com.dradenix.location.worker.TVLocationWorker;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

/**
 * @see MJLocation
 */
public class MJLocationManager {
	/**
	 * Source used by locate and by the two-argument startLocation.
	 */
	public static final MJLocationSource defaultSource = MJLocationSource.AMAP_LOCATION;
	/**
	 * Shared defaults used by locateFrom, and by locateWithOptions when it is passed null; changes
	 * made by callers apply to every later call that uses them.
	 */
	public MJLocationOptions options;
	/**
	 * Holds the worker from the most recent locate call that reached the source switch; each such
	 * call replaces it, so only the latest request can be stopped.
	 */
	private AbsLocationWorker worker;

	/**
	 * Defaults are no background locating, location service on, a 15 * 1000 locate interval, a 2 *
	 * 1000 HTTP timeout, onceLocationEnable off and no address lookup.
	 */
	public MJLocationManager() {
		options = new MJLocationOptions();
		options.backgroundLocateEnable = false;
		options.inBackground = false;
		options.locationServiceEnable = true;

		options.locationInterval = 15 * 1000;
		options.httpTimeOut = 2 * 1000;
		options.onceLocationEnable = false;
		MJLocationOptions.MJLocationMode mode = MJLocationOptions.MJLocationMode.Battery_Saving;
        options.needAddressEnable = false;
	}

	/**
	 * 创建POI搜索Builder，可指定搜索范围、POI种类、模糊查询关键字等
	 *
	 * @param context 上下文环境
	 * @return POI搜索Builder
	 */
	public static MJPoiSearchBuilder createPoiSearchBuilder(Context context) {
		return new MJPoiSearchBuilder(context);
	}

	/**
	 * 地址转化（地理编码），将一个地址转换成经纬度 查询数据源参考 {@link MJGeoQuerySource}
	 *
	 * @param context         上下文环境
	 * @param source          地址解析的数据来源
	 * @param query           地址解析的查询条件
	 * @param searchListener  搜索监听回调
	 */
	public void geoCodeFrom(Context context, MJGeoQuerySource source,
			MJGeoCodeQuery query, MJOnGeoCodeSearchListener searchListener) {

		// Arguments are checked in the order listener, query, context, so the first null one
		// decides which exception message is thrown.
		if (searchListener == null) {
			throw new IllegalArgumentException("MJOnGeoCodeSearchListener should not be null");
		}

		if (query == null) {
			throw new IllegalArgumentException("MJReGeoCodeQuery should not be null");
		}

		if (context == null) {
			throw new IllegalArgumentException("Context is needed for location should not be null");
		}

        // Both branches build an AmapGeoWorker, so every source value gets the Amap geocoder; a
        // null source throws NullPointerException at the switch.
        AbsGeoWorker<GeocodeQuery, GeocodeResult, List<GeocodeAddress>> worker;
        switch (source) {
            case AMAP:
                worker = new AmapGeoWorker();
                break;
            default:
                worker = new AmapGeoWorker();
                break;
        }
        // The result goes to searchListener rather than being returned.
        worker.searchGeoCode(context, query, searchListener);
    }

    /**
     * 使用默认的数据源（高德地图）进行地理编码。
     */
	public void geoCode(Context context, MJGeoCodeQuery query, MJOnGeoCodeSearchListener searchListener) {
		geoCodeFrom(context, MJGeoQuerySource.AMAP, query, searchListener);
	}

    /**
     * 使用默认的位置数据源（高德地图）实现定位
     *
     * @param context          调用者上下文环境
     * @param locationListener 定位结果监听
     */
    public void locate(Context context, MJLocationListener locationListener) {
        // Goes through locateFrom, so the instance options are used.
        locateFrom(context, defaultSource, locationListener);
    }
    /**
     * Same as {@link #locate(Context, MJLocationListener)}, the name most callers use.
     */
    public void startLocation(Context context, MJLocationListener locationListener) {
        locate(context, locationListener);
    }

    /**
     * Same as {@link #locateFrom(Context, MJLocationSource, MJLocationListener)}, the name most
     * callers use.
     */
    public void startLocation(Context context, MJLocationSource from, MJLocationListener locationListener) {
        locateFrom(context, from, locationListener);
    }

	/**
	 * @param context          调用者上下文环境
	 * @param locationListener 定位结果监听
     * @param from 指定定位来源 参考{@link MJLocationSource}
     */
	public void locateFrom(Context context, MJLocationSource from,
						   MJLocationListener locationListener) {
		// Passes the shared options field itself, so edits to it affect this and later requests.
		locateWithOptions(context, from, options, locationListener);
	}

	/**
	 * 刚定位过时不再发起定位，直接返回缓存的定位结果
	 *
	 * @param context          调用者上下文环境
	 * @param from             指定定位来源
	 * @param options          定位参数配置，为null时使用默认配置
	 * @param locationListener 定位结果监听
	 */
	public void locateWithOptions(Context context, MJLocationSource from, MJLocationOptions options,
			MJLocationListener locationListener) {
		// 用户未同意隐私协议时不发起定位
		DefaultPrefer mPerference = new DefaultPrefer();
		// Without the agreement flag the call returns silently, with no callback and no exception,
		// even for null arguments, because the checks below come after this.
		if (!mPerference.isTutorialAgreeShown()) {
			return;
		}

		if (locationListener == null) {
			throw new IllegalArgumentException("MJLocationListener should not be null");
		}
		if (context == null) {
			throw new IllegalArgumentException("Context is needed for location should not be null");
		}

        if (options == null) {
            options = this.options;
        }

        // When no fresh fix is needed for this source, a stored location is delivered through
        // onLocateSuccess and then onOtherDataReady, and no worker is created; if nothing is
        // stored it falls through to a real request.
        if (!(HistoryLocationHelper.isLocationNeeded(context, from))) {
            MJLocation location = HistoryLocationHelper.getHistoryLocation(context, from);
            if (null != location) {
                locationListener.onLocateSuccess(location);
                locationListener.onOtherDataReady(location);
                MJLogger.logInfo("MJLocationManager", " no need to locate for just located, return cached location");
                return;
            }
        }

        // The switch assigns the worker field so a later stop acts on this request; sources with
        // no case fall back to Amap.
        switch (from) {
            case MOJI_LOCATION:
                worker = new MJLocationWorker();
                break;
            case AMAP_LOCATION:
                worker = new AmapLocationWorker();
                break;
            case GSM_NETWORK:
                worker = new GSMLocationWorker();
                break;
            case CDMA_NETWORK:
                worker = new CDMALocationWorker();
                break;
            case IP_LOCATION:
                worker = new IPLocationWorker();
                break;
            case TV_LOCATION:
                worker = new TVLocationWorker();
                break;
            case MOJI_V3_LOCATION:
                worker = new MJV3LocationWorker();
                break;
            default:
                worker = new AmapLocationWorker();
                break;
        }
        // The worker reports back through locationListener using the resolved options, either the
        // ones passed in or the instance defaults.
        worker.requestLocation(context, locationListener, options);
    }

	/**
	 * 经纬度转换地址（逆地理编码）
	 * 
	 * @param context 上下文环境
	 * @param source 搜索源
	 * @param query 地址查询条件
	 * @param searchListener 搜索监听回调
	 */
	public void reGeoCodeFrom(Context context, MJGeoQuerySource source,
			MJReGeoCodeQuery query, MJOnReGeoCodeSearchListener searchListener) {

		if (searchListener == null) {
			throw new IllegalArgumentException("MJOnReGeoCodeSearchListener should not be null");
		}

		if (query == null) {
			throw new IllegalArgumentException("MJReGeoCodeQuery should not be null");
		}

		if (context == null) {
			throw new IllegalArgumentException("Context is needed for location should not be null");
		}

        // As with geocoding, every source value maps to AmapReGeoWorker.
        AbsReGeoWorker<RegeocodeQuery, RegeocodeResult, RegeocodeAddress> worker;
        switch (source) {
            case AMAP:
                worker = new AmapReGeoWorker();
                break;
            default:
                worker = new AmapReGeoWorker();
                break;
        }
		worker.reverseGeoCode(context, query, searchListener);
	}

	/**
	 * 使用默认的搜索源（高德地图）进行逆地理编码
	 */
	public void reGeoCode(Context context, MJReGeoCodeQuery query, MJOnReGeoCodeSearchListener searchListener) {
		reGeoCodeFrom(context, MJGeoQuerySource.AMAP, query, searchListener);
	}

	/**
	 * 同步执行地址转化（逆地理编码，经纬度转化为详细地址）
	 * 
	 * @param context 上下文环境
	 * @param from 搜索源
	 * @param query 逆地理查询条件，不允许为NUll
	 * @return 逆地理查询结果
	 */
	public MJReGeoCodeAddress reGeoCodeSyncFrom(Context context, MJGeoQuerySource from,
			MJReGeoCodeQuery query) {
		// Unlike reGeoCodeFrom there is no listener, so only query and context are checked, and
		// the address from the worker is returned directly.
		if (query == null) {
			throw new IllegalArgumentException("MJReGeoCodeQuery should not be null");
		}

		if (context == null) {
			throw new IllegalArgumentException("Context is needed for location should not be null");
		}


        AbsReGeoWorker<RegeocodeQuery, RegeocodeResult, RegeocodeAddress> worker;
        switch (from) {
            case AMAP:
                worker = new AmapReGeoWorker();
                break;
            default:
                worker = new AmapReGeoWorker();
                break;
        }
		return worker.reverseGeoCodeSync(context, query);
	}

	/**
	 * Synchronous reverse geocoding with the Amap source.
	 */
	public MJReGeoCodeAddress reGeoCodeSync(Context context, MJReGeoCodeQuery query) {
		return reGeoCodeSyncFrom(context, MJGeoQuerySource.AMAP, query);
	}

	/**
	 * Calls onTimeout on the last location worker, and does nothing if no locate call has created
	 * one yet; geocoding workers are not tracked here.
	 */
	public void stop() {
		if (worker != null) {
			worker.onTimeout();
		}
	}

	/**
	 * Same as {@link #stop()}, the name most callers use.
	 */
	public void stopLocation() {
		stop();
	}

	/**
	 * Collects POI search settings and copies them into a new MJPoiSearch on each build, so one
	 * builder can produce several searches; defaults are page size 10 and page 0, with no bound,
	 * query or listener.
	 */
	public static class MJPoiSearchBuilder {

		private Context context;
		private String keyword;
		private String city;
		private String category;
		private int pageSize = 10;
		private int pageNum = 0;
		private MJSearchBound searchBound;
		private MJOnPoiSearchListener listener;

		MJPoiSearchBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Settings are applied in the order query, page size, page number, bound, listener, and
		 * any field left unset is passed as null.
		 */
		public MJPoiSearch build() {

			MJPoiSearch poiSearch = new MJPoiSearch(context);

			poiSearch.setQuery(keyword, city, category);
			poiSearch.setPageSize(pageSize);
			poiSearch.setPageNum(pageNum);
			poiSearch.setBound(searchBound);
			poiSearch.setListener(listener);

			return poiSearch;

		}

		/**
		 * Replaces any earlier bound; the radius is passed on unchecked.
		 */
		public MJPoiSearchBuilder setBound(MJLatLonPoint latLonPoint, int radius) {

			searchBound = new MJSearchBound(latLonPoint, radius);

			return this;
		}

		public MJPoiSearchBuilder setListener(MJOnPoiSearchListener listener) {
			this.listener = listener;

			return this;
		}

		/**
		 * Negative values are ignored and the previous page number is kept, so setPageNum(-1) on a
		 * new builder leaves it at 0.
		 */
		public MJPoiSearchBuilder setPageNum(int pageNum) {
			if (pageNum >= 0) {
				this.pageNum = pageNum;
			}

			return this;
		}

		/**
		 * Zero or negative sizes are ignored, so setPageSize(0) keeps the default 10.
		 */
		public MJPoiSearchBuilder setPageSize(int pageSize) {
			if (pageSize > 0) {
				this.pageSize = pageSize;
			}
			return this;
		}

		/**
		 * All three values are stored as given, including null.
		 */
		public MJPoiSearchBuilder setQuery(String keyword, String city, String category) {
			this.keyword = keyword;
			this.city = city;
			this.category = category;

			return this;
		}

	}

}
