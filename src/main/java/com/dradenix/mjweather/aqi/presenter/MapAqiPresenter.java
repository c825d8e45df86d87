/*
 * Drives the AQI map view: it fetches AQI points for a position and zoom, locates the device and
 * animates the camera there, and geocodes a city name into coordinates. currentLatLng is the
 * shared state. It is set by a successful location fix or by setCurrentLatLng, and whenever new
 * points arrive it is drawn again as the city location. The constructor also keeps a cycling count
 * of map openings in preferences.
 */
package com.dradenix.mjweather.aqi.presenter;

import com.amap.api.maps.model.LatLng;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.weather.entity.AqiPointMapEntity;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.MJOnGeoCodeSearchListener;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.geo.MJGeoCodeAddress;
import com.dradenix.location.geo.MJGeoCodeQuery;
import com.dradenix.location.geo.MJGeoCodeResult;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.view.IMapAqiView;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

public class MapAqiPresenter extends BasePresenter<AqiApi, IMapAqiView> {

	private static final String TAG = "MapAqiPresenter";

	/**
	 * Stays null until a location fix or setCurrentLatLng supplies a value.
	 */
	private LatLng currentLatLng;
	/**
	 * Fallback coordinates, used when geocoding returns no address.
	 */
	private static double defaultLat = 34.3412092171;
	private static double defaultLng = 108.9398697003;


	public LatLng getCurrentLatLng() {
		return currentLatLng;
	}


	public MapAqiPresenter(IMapAqiView ui) {
		super(ui);
		DefaultPrefer defaultPrefer = new DefaultPrefer();
		int mapInitNums = defaultPrefer.getNumberAqiMapInit();
		// The stored count cycles 0 through 6: a stored 5 becomes 6, and a stored 6 resets to 0.
		if (mapInitNums <= 5) {
			defaultPrefer.setNumberAqiMapInit(++mapInitNums);
		} else {
			defaultPrefer.setNumberAqiMapInit(0);
		}

	}

	@Override
	protected AqiApi createApi() {

		return new AqiApi();
	}

	/**
	 * 获取空气质量地图点
	 */

	public void loadAqiPoints(int type, double longitude, double latitude, final double zoom) {

		mApi.getAqiPointMap(type, longitude, latitude, zoom, new SimpleHttpHttpCallback<AqiPointMapEntity>(this, false) {
			@Override
			protected void onDataReceived(AqiPointMapEntity result) {
				// After the points are drawn, the last known location is shown again, and only if
				// one exists.
				mView.dismissAfterDelay(result.update_timestamp);
				mView.showAqiPoints(result.result, zoom);
				if (currentLatLng != null) {
					mView.showCityLocation(currentLatLng);
				}
			}

		});
	}


	/**
	 * 移动到当前位置
	 */

	public void moveToLocation(final float zoom) {

		MJLocationManager mjLocationManager = new MJLocationManager();
		// Each call creates a new location manager and locates through the AMap source.
		mjLocationManager.locateFrom(mView.getMJContext(), MJLocationSource.AMAP_LOCATION, new MJLocationListener() {
			@Override
			public void onLocateSuccess(MJLocation location) {
				LatLng latLng = new LatLng(location.getLatitude(), location
						.getLongitude());
				currentLatLng = latLng;
				mView.animateToPosition(latLng, zoom);
				MJLogger.d(TAG, "movePosition: onLocateSuccess");
				mView.showCityLocation(latLng);
			}

			@Override
			public void onOtherDataReady(MJLocation mjLocation) {

			}

			@Override
			public void onLocateError(MJLocation location) {
				// On failure the view gets the pair (-1, -1) together with true instead of a real
				// fix, and currentLatLng is left unchanged.
				LatLng latLng = new LatLng(-1, -1);
				mView.loadCityMap(latLng, true);
			}
		});
	}

	public void geocodeCityName(AreaInfo areaInfo, final double zoom, final OnParseLocationByLocal listener) {

		MJLocationManager mjLocationManager = new MJLocationManager();
		// The city name is passed as both arguments of the query.
		mjLocationManager.geoCode(getContext(), new MJGeoCodeQuery(areaInfo.cityName, areaInfo.cityName), new MJOnGeoCodeSearchListener() {

			@Override
			public void onGeoCodeSearched(MJGeoCodeResult geocodeResult, int resultCode) {
				// A null result returns without calling the listener, so the caller receives no
				// callback in that case.
				if (geocodeResult == null) {
					return;
				}

				List<MJGeoCodeAddress> address = geocodeResult.getGeoCodeAddressList();
				LatLng latLng;

				if (address != null && !address.isEmpty()) {

					// Only the first returned address is used.
					MJLatLonPoint llpoint = address.get(0).getLatLonPoint();
					MJLogger.i(TAG, "latLonPoint  getLatitude " + llpoint.getLat());
					latLng = new LatLng(llpoint.getLat(), llpoint.getLng());
					mView.animateToPosition(latLng, zoom);

				} else {
					// When no address is found, the camera moves to the default coordinates at a
					// fixed zoom of 1.7, ignoring the requested zoom, and a toast reports the
					// failure. The listener still receives the default point.
					latLng = new LatLng(defaultLat, defaultLng);
					mView.animateToPosition(latLng, 1.7f);
					ToastTool.showStringRes(R.string.fail_aqi_parse_address);
				}
				listener.onLocationParsed(latLng);
			}
		});

	}

	public interface OnParseLocationByLocal {
		void onLocationParsed(LatLng latLng);
	}

	public void setCurrentLatLng(LatLng latLng) {
		this.currentLatLng = latLng;
	}

}
