/*
 * Converts an AMapLocation from the Amap SDK into an MJLocation by copying address, error,
 * coordinate, accuracy and motion fields one by one. A null input yields an MJLocation built from
 * the string "MJLocation" instead of null, so callers always receive an object.
 */
package com.dradenix.location.entity;

import android.os.Build;

import com.amap.api.location.AMapLocation;
import com.dradenix.tool.log.MJLogger;

/**
 * @Description: 高德定位信息解析
 */
public class AmapLocationParser implements ILocationParser<AMapLocation> {
	@Override
	public MJLocation parse(AMapLocation amapLocation) {
		MJLocation mjLocation;
		if (amapLocation != null) {
			mjLocation = new MJLocation(amapLocation);
        } else {
			mjLocation = new MJLocation("MJLocation");
		}

		// Any exception while copying is logged and swallowed, so the returned location may hold
		// only the fields set before the failure.
		try {
			if (amapLocation != null) {
				mjLocation.setAdCode(amapLocation.getAdCode());
				mjLocation.setAddress(amapLocation.getAddress());
				mjLocation.setAoiName(amapLocation.getAoiName());
				mjLocation.setCity(amapLocation.getCity());
				mjLocation.setCityCode(amapLocation.getCityCode());
				mjLocation.setCountry(amapLocation.getCountry());
				mjLocation.setDistrict(amapLocation.getDistrict());
				mjLocation.setErrorCode(amapLocation.getErrorCode());
				mjLocation.setErrorInfo(amapLocation.getErrorInfo());
				mjLocation.setAddress(amapLocation.getAddress());
				mjLocation.setLatitude(amapLocation.getLatitude());
				mjLocation.setLocationDetail(amapLocation.getLocationDetail());
				mjLocation.setLocationType(amapLocation.getLocationType());
				mjLocation.setLongitude(amapLocation.getLongitude());
				mjLocation.setStreetNumber(amapLocation.getStreetNum());
				mjLocation.setOffset(amapLocation.isOffset());
				mjLocation.setPoiName(amapLocation.getPoiName());
				mjLocation.setProvider(amapLocation.getProvider());
				mjLocation.setProvince(amapLocation.getProvince());
				mjLocation.setSatellites(amapLocation.getSatellites());
				mjLocation.setStreet(amapLocation.getStreet());
				mjLocation.setRoad(amapLocation.getRoad());
				mjLocation.setAccuracy(amapLocation.getAccuracy());
				mjLocation.setAltitude(amapLocation.getAltitude());
				mjLocation.setBearing(amapLocation.getBearing());
				mjLocation.setSpeed(amapLocation.getSpeed());
				mjLocation.setTime(amapLocation.getTime());
				mjLocation.setExtras(amapLocation.getExtras());
				mjLocation.setGpsAccuracyStatus(amapLocation.getGpsAccuracyStatus());
				// Elapsed realtime nanos are copied only when SDK_INT is above JELLY_BEAN_MR1,
				// that is 18 or newer; on older devices the field keeps its default.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
					mjLocation.setElapsedRealtimeNanos(amapLocation.getElapsedRealtimeNanos());
				}
			}
        } catch (Exception e) {
			MJLogger.logException("AmapLocationParser", e);
		}

		return mjLocation;
	}

}
