/*
 * Reads the serving CDMA base station's coordinates once, synchronously on the calling thread, and
 * returns them as an MJLocation through the listener. locate fills in the coordinates or an error
 * code, caches a successful reading in history, and delivers the result unless onTimeout has set
 * stopRequested. Both paths call reportCellResult, which sends at most one statistics event per
 * worker.
 */
package com.dradenix.location.worker;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.DefaultLocationParser;
import com.dradenix.location.entity.ILocationParser;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.options.DefaultOptionsParser;
import com.dradenix.location.options.IOptionsParser;
import com.dradenix.location.options.MJLocationOptions;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.log.UserLog;

import org.json.JSONObject;

public class CDMALocationWorker extends AbsLocationWorker<MJLocationOptions, MJLocation> {

	private static final String TAG = "CDMALocationWorker";

	@Override
	protected ILocationParser<MJLocation> createLocationParser() {
		return new DefaultLocationParser();
	}

	@Override
	protected IOptionsParser<MJLocationOptions> createOptionsParser() {
		return new DefaultOptionsParser();
	}

	/**
	 * stopRequested is set by onTimeout and reset at the start of locate. resultDelivered tells
	 * onTimeout whether a result already went out.
	 */
	private volatile boolean stopRequested = false;
	private volatile boolean resultDelivered = false;
	private volatile boolean reportSent = false; // 防止重复上报
	private long startTime = 0;

	/**
	 * 上报CDMA定位数据
	 *
	 * @param success 定位成功/失败
	 * @param isCancel 是否被中断导致失败
	 * @param reason 失败原因
	 */
	private void reportCellResult(boolean success, boolean isCancel, String reason) {
		// This guard makes the failure report in the catch block win; the later report at the end
		// of locate then returns here.
		if (reportSent) {
			return;
		}
		reportSent = true;
		long costTime = SystemClock.uptimeMillis() - startTime;
		boolean simPresent = LocationUtil.hasSimCard(AppDelegate.getAppContext());
		boolean hasNet = DeviceTool.isNetworkAvailable();

		UserLog.userInfo(TAG, "CDMALocation success" + ":" + success + ", cancel" + ":" + isCancel
						+ ", reason" + ":" + reason + ", duration" + ":" + costTime + ", hasSimCard" + ":"
						+ simPresent + ", netConnected" + ":" + hasNet);
		// The line is always written to the user log, but no event is sent without a SIM card or
		// without a network.
		if (!simPresent || !hasNet) {
			// 卡槽无卡则无需上报，没网也不上报
			return;
		}

		try {
			JSONObject jBody = new JSONObject();
			jBody.put("property1", "1");
			if (!success) {
				jBody.put("property2", isCancel ? "location timeout over:" + delayMillis : reason);
			}
			jBody.put("property3", DeviceTool.isScreenOn() ? "0" : "1");
			if (startTime <= 0) {
				EventManager.getInstance().logEventWithJson(EVENT_TAG.CELL_LOCATION_UPDATE, success ? "0" : "1", jBody);
			} else {
				EventManager.getInstance().logEventWithDurationAndJson(EVENT_TAG.CELL_LOCATION_UPDATE, success ? "0" : "1", costTime, jBody);
			}
		} catch (Exception ex) {
			MJLogger.error(TAG, ex);
		}
	}

	@Override
	public void onTimeout() {
		this.cancelTimeout();
		stopRequested = true;
		// Only a timeout that comes before delivery is reported as a cancelled failure.
		if (!resultDelivered) {
			reportCellResult(false, true, "");
			resultDelivered = true;
		}
	}

	@Override
	public void locate(Context ctx,
	                          AbsMJLocationListener<MJLocation> listener, MJLocationOptions options) {
		// Without the agreement flag nothing is read or delivered and the listener is never
		// called.
		if (!new DefaultPrefer().isTutorialAgreeShown()) {
			return;
		}
		startTime = SystemClock.uptimeMillis();
		stopRequested = false;
		// The location is created up front so every branch, including the exception path, delivers
		// an object with an error code.
		MJLocation cdmaLoc = new MJLocation(TAG);
		cdmaLoc.setLocationType(102);
		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Error code 0 marks a reading, 11 a missing cell location, 1 an unavailable CDMA
			// location, and 12 a SecurityException.
			if (LocationUtil.isCdmaLocationAvailable(ctx)) {
				CdmaCellLocation cdmaLocInfo = (CdmaCellLocation) tm
						.getCellLocation();

				if (cdmaLocInfo != null) {
					// 基站坐标单位为0.25秒，换算成度
					double baseLat = cdmaLocInfo.getBaseStationLatitude();
					// Both axes come down to dividing by 14400. For example, a raw latitude of
					// 1296000 gives 1296000 / 1296000 * 90 = 90.0 degrees, and a raw longitude of
					// 2592000 gives 180.0.
					baseLat = baseLat / (3600 * 360) * 90.0;
					double baseLong = cdmaLocInfo.getBaseStationLongitude();
					baseLong = baseLong / (3600 * 720) * 180.0;

					cdmaLoc.setCDMALAT(baseLat);
					cdmaLoc.setCDMALNG(baseLong);
					cdmaLoc.setErrorCode(0);
					MJLogger.debug(TAG, "get cell location from CDMA network");
					// 存一份历史数据
					HistoryLocationHelper.setNewLocation(ctx, MJLocationSource.CDMA_NETWORK, cdmaLoc);
				} else {
					cdmaLoc.setErrorCode(11);
				}
			} else {
				cdmaLoc.setErrorCode(1);
			}
		} catch (Exception ex) {
			MJLogger.error("tryCDMALocation failed", ex);
			if (ex instanceof SecurityException) {
				cdmaLoc.setErrorCode(12);
			} else {
				cdmaLoc.setErrorCode(11);
			}
			reportCellResult(false, false, "tryCDMALocation failed:" + ex.getMessage());
		}

		// The result is delivered even when the error code is non-zero, so listeners must check
		// the code.
		if (!stopRequested) {
			resultDelivered = true;
			listener.onLocateSuccess(cdmaLoc);
		}
		// Reports the outcome using the error code and the location's error info.
		if (cdmaLoc.getErrorCode() == 0) {
			reportCellResult(true, false, "");
		} else {
			reportCellResult(false, false, cdmaLoc.getErrorInfo());
		}
	}

}
