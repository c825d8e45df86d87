/*
 * Runs one AMap location request and hands its result to an AbsMJLocationListener through a
 * Handler bound to the creating thread's Looper (or the main Looper if that thread has none).
 * locate starts an AMapLocationClient; the first callback goes through handleLocation (after an
 * optional reverse-geocode fill-in), which stores the fix in history and posts
 * MSG_AMAP_LOC_DATA_READY. Later callbacks may wait up to ten times or 15 s for a non-zero
 * altitude, then post MSG_AMAP_ALTITUDE_READY and destroy the client. onTimeout tears everything
 * down and sets the shared stopped flag that gates delivery. reportAmapResult sends at most one
 * statistics event for the whole worker.
 */
package com.dradenix.location.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.MJOnReGeoCodeSearchListener;
import com.dradenix.location.entity.AmapLocationParser;
import com.dradenix.location.entity.ILocationParser;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.geo.MJReGeoCodeAddress;
import com.dradenix.location.geo.MJReGeoCodeQuery;
import com.dradenix.location.geo.MJReGeoCodeResult;
import com.dradenix.location.geo.MJReGeoCodeRoad;
import com.dradenix.location.options.AmapOptionsParser;
import com.dradenix.location.options.IOptionsParser;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.log.UserLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 高德定位
 *
 */
public class AmapLocationWorker extends
		AbsLocationWorker<AMapLocationClientOption, AMapLocation> {

	private static final String TAG = "AmapLocationWorker";

	@Override
	protected ILocationParser<AMapLocation> createLocationParser() {
		return new AmapLocationParser();
	}

	@Override
	protected IOptionsParser<AMapLocationClientOption> createOptionsParser() {
		return new AmapOptionsParser();
	}

	AMapLocationClient locationClient;
	AMapLocationListener locationListener;
	private AbsMJLocationListener<AMapLocation> resultListener;
	/**
	 * Set by handleLocation on any callback, failed or not; onTimeout reads it to decide whether
	 * the attempt counts as a cancelled failure.
	 */
	private volatile boolean resultReceived = false;
	/**
	 * Once true, every later reportAmapResult call returns at once, so only the first outcome is
	 * reported.
	 */
	private volatile boolean reportFinished = false; // 结果上报标记

	public AmapLocationWorker() {
		// 结果在当前线程的Looper上分发，没有则使用主线程
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		// Every other method posts to this handler, so it must exist before locate runs.
		resultHandler = new ResultHandler(looper);
	}

	/**
	 * 上报高德定位统计数据
	 */
	private void reportAmapResult(boolean success, boolean isCancel, String reason) {
		// This guard makes the one-shot rule hold even though handleLocation and onTimeout can
		// both call this method.
		if (reportFinished) {
			return;
		}
		reportFinished = true;
		// Duration is measured from the startTime set in locate. If locate was never reached,
		// startTime is still 0, so the event below is logged without a duration.
		long costTime = SystemClock.uptimeMillis() - startTime;
		boolean hasNet = DeviceTool.isNetworkAvailable();

		UserLog.userInfo("AmapLocationWorker", "AmapLocation success" + ":" + success + ", cancel" + ":" + isCancel
						+ ", reason" + ":" + reason + ", duration" + ":" + costTime + ", netConnected" + ":" + hasNet);
		// The user log line is always written, but the statistics event is only sent when a
		// network is available.
		if (!hasNet) {
			return;
		}

		try {
			JSONObject jBody = new JSONObject();
			jBody.put("property1", hasNet ? "0" : "1");
			if (!success) {
				// A cancelled attempt records the worker's delayMillis timeout instead of the
				// passed reason.
				jBody.put("property2", isCancel ? "location timeout over:" + delayMillis : reason);
			}
			jBody.put("property3", DeviceTool.isScreenOn() ? "0" : "1");
			if (startTime <= 0) {
				EventManager.getInstance().logEventWithJson(EVENT_TAG.AMAP_LOCATION_UPDATE, success ? "0" : "1", jBody);
			} else {
				EventManager.getInstance().logEventWithDurationAndJson(EVENT_TAG.AMAP_LOCATION_UPDATE, success ? "0" : "1", costTime, jBody);
			}
		} catch (Exception ex) {
			MJLogger.error(TAG, ex);
		}
	}

	/**
	 * 对定位结果进行操作，根据定位结果存储缓存等
	 *
	 * @param ctx     上下文
	 * @param aLoc    地图服务商的定位结果
	 * @param lstener 定位结果监听器
	 */
	final void handleLocation(final Context ctx, final AMapLocation aLoc, AbsMJLocationListener<AMapLocation> lstener) {
		// History is updated before the stopped check, so a fix that arrives after onTimeout is
		// still cached even though it is not delivered.
		if (aLoc != null && LocationUtil.isValidCoordinate(aLoc.getLatitude(), aLoc.getLongitude())) {
			HistoryLocationHelper.setNewLocation(ctx, MJLocationSource.AMAP_LOCATION, new AmapLocationParser().parse(aLoc));
		}
		if (stopped) {
			return;
		}
		resultReceived = true; // 收到回调需要标记收到回调，成功与否都需要置标记
		// Delivery is posted rather than called directly, so onLocateSuccess runs on the handler's
		// Looper and is dropped there if stopped was set in the meantime.
		Message msg = resultHandler.obtainMessage(MSG_AMAP_LOC_DATA_READY);
		msg.obj = aLoc;
		resultHandler.sendMessage(msg);
		// For this error code only a user log line is written; no statistics event is sent and
		// reportFinished stays false.
		if (aLoc != null && aLoc.getErrorCode() == 4) {
			UserLog.userInfo("AmapLocationWorker", "AmapLocation success" + ":" + false + ", cancel" + ":" + false + ", reason" + ":" + "ErrorCode:" + aLoc.getErrorCode() + "  ,LocDetail:" + aLoc.getLocationDetail()
							+ ", duration" + ":" + (SystemClock.uptimeMillis() - startTime) + ", netConnected" + ":" + DeviceTool.isNetworkAvailable() + ", hasBarometer" + ":" + DeviceTool.hasPressureSensor());
			return;
		}
		if (aLoc != null) {
			reportAmapResult(aLoc.getErrorCode() == 0, false,
					"ErrorCode:" + aLoc.getErrorCode() + "  ,LocDetail:" + aLoc.getLocationDetail() + ", hasBarometer:" + DeviceTool.hasPressureSensor());
			EventManager.getInstance().onEvent(EVENT_TAG.AMAP_LOCATION_RESULT,
					aLoc.getErrorCode() == 0 ? "success" : "fail");
		} else {
			reportAmapResult(false, false, "location result null");
			EventManager.getInstance().onEvent(EVENT_TAG.AMAP_LOCATION_RESULT, "fail");
		}
	}

	@Override
	public void onTimeout() {
		// Also reached from the handler when the 15 s sensor wait expires.
		this.cancelTimeout();
		// 清理等待处理
		resultHandler.removeMessages(MSG_AMAP_SENSOR_ALT_READY);
		resultHandler.removeMessages(MSG_AMAP_ALTITUDE_READY);
		stopped = true;
		if (locationClient != null) {
			try {
				locationClient.stopLocation();
				if (this.locationListener != null) {
					locationClient.unRegisterLocationListener(locationListener);
				}
				locationClient.onDestroy();
			} catch (Exception e) {
				MJLogger.error(TAG, e);
			}
		}
		// Setting resultReceived here means a second onTimeout call does not log a second fail
		// event.
		if (!resultReceived) {
			reportAmapResult(false, true, "");
			EventManager.getInstance().onEvent(EVENT_TAG.AMAP_LOCATION_RESULT, "fail");
			resultReceived = true;
		}
	}

	@Override
	public void locate(final Context ctx,
	                          final AbsMJLocationListener<AMapLocation> listener, final AMapLocationClientOption options) {
		// Without the agreement flag, locate returns without starting a client, so no callback and
		// no report follow.
		if (!new DefaultPrefer().isTutorialAgreeShown()) {
			return;
		}
		startTime = SystemClock.uptimeMillis();
		this.resultListener = listener;
		locationClient = new AMapLocationClient(ctx);
		// Per-request state is reset here because the listener below reads and writes it across
		// several callbacks.
		mLocTimes = 0;
		locationDelivered = false;
		locationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aLoc) {
				MJLogger.info(TAG, "onLocationChanged:");
				// Any callback, even a failed one, cancels the base-class timeout.
				cancelTimeout();
				if (mLocTimes == 0) {
					firstLocationTime = System.currentTimeMillis();
				}
				if (!locationDelivered) {
					// The 15 s fallback is scheduled only on the first callback because
					// locationDelivered is set right after. It is posted empty, so the handler
					// passes a null location to onOtherDataReady and then calls onTimeout.
					resultHandler.sendEmptyMessageDelayed(MSG_AMAP_SENSOR_ALT_READY, 15000);
					if (stopped) {
						return;
					}
					// 无街道且无AOI时，先做逆地址解析补全地址
					if (LocationUtil.isMockLocationEnabled() && aLoc != null && TextUtils.isEmpty(aLoc.getStreet()) &&
							TextUtils.isEmpty(aLoc.getAoiName()) && LocationUtil.isValidCoordinate(aLoc.getLatitude(), aLoc.getLongitude())) {
						MJLogger.warn(TAG, "amap location return with no address need to use ReGeo search");
						MJLatLonPoint pt = new MJLatLonPoint(aLoc.getLatitude(), aLoc.getLongitude());
						MJReGeoCodeQuery rGeoQuery = new MJReGeoCodeQuery(pt, 0f);
						MJLocationManager locMgr = new MJLocationManager();
						locMgr.reGeoCode(ctx, rGeoQuery, new MJOnReGeoCodeSearchListener() {
							@Override
							public void onReGeoCodeSearched(MJReGeoCodeResult regeoResult, int rCode) {
								if (regeoResult != null && regeoResult.getAddress() != null) {
									MJReGeoCodeAddress regeoAddr = regeoResult.getAddress();
									applyGeoAddress(regeoAddr, aLoc);
									handleLocation(ctx, aLoc, listener);
								} else {
									handleLocation(ctx, aLoc, listener);
								}
							}
						});
						locationDelivered = true;
						return;
					} else {
						handleLocation(ctx, aLoc, listener);
					}
					locationDelivered = true;
				}
				// 如果开启了压力感应开关，则尝试等待压力感应再停止定位（十次以内、15s以内）
				if (options.isSensorEnable() && DeviceTool.hasPressureSensor() && // 开启了sensor而且有压力感应
						mLocTimes++ < 10 && ((aLoc == null) || aLoc.getAltitude() == 0.0)
						&& System.currentTimeMillis() - firstLocationTime < 15000L) {
					MJLogger.info(TAG, "wait for altitude mLocTimes:" + mLocTimes + ", waiting time:" + (System.currentTimeMillis() - firstLocationTime));
					return;
				}
				// 定位结果已经有海拔信息，则缓存到HistoryLocationHelper中
				if (options.isSensorEnable() && aLoc != null && aLoc.getAltitude() != 0.0
						&& LocationUtil.isValidCoordinate(aLoc.getLatitude(), aLoc.getLongitude())) {
					HistoryLocationHelper.setNewLocation(ctx, MJLocationSource.AMAP_LOCATION, new AmapLocationParser().parse(aLoc));
				}
				if (listener != null) {
					// The handler removes the pending 15 s fallback when it processes this
					// message.
					Message msg = resultHandler.obtainMessage(MSG_AMAP_ALTITUDE_READY);
					msg.obj = aLoc;
					resultHandler.sendMessage(msg);
				}
				try {
					// After the first callback that passes the altitude wait, the client is
					// stopped and destroyed, so no further callbacks arrive.
					locationClient.stopLocation();
					locationClient.unRegisterLocationListener(locationListener);
					locationClient.onDestroy();
					MJLogger.info(TAG, "stop and destroy location client");
				} catch (Exception e) {
					MJLogger.error(TAG, e);
				}
			}
		};
		// The 8000 ms HTTP timeout is written into the caller's options object before it is
		// applied to the client.
		int timeout = 8000;
		options.setHttpTimeOut(timeout);
		locationClient.setLocationListener(locationListener);
		locationClient.setLocationOption(options);
		locationClient.startLocation();
		MJLogger.info(TAG, "start location with mode:" + options.getLocationMode());
	}

	/**
	 * Set only by onTimeout here. It is checked by handleLocation, by the listener, and by the
	 * handler before onLocateSuccess.
	 */
	volatile boolean stopped = false;
	private long startTime = 0;
	Handler resultHandler;
	/**
	 * Counts callbacks spent waiting for altitude. firstLocationTime is taken on the first
	 * callback and bounds the wait at 15 s.
	 */
	int mLocTimes = 0;
	long firstLocationTime = 0L;
	boolean locationDelivered; // 记录定位结果是否已传递，有可能出现onLocationChanged多次回调
	/**
	 * What codes for the three handler messages; the constants are public, so their values belong
	 * to this class's contract.
	 */
	public final static int MSG_AMAP_LOC_DATA_READY = 11;
	public final static int MSG_AMAP_ALTITUDE_READY = 22;
	public final static int MSG_AMAP_SENSOR_ALT_READY = 33;

	/**
	 * 负责定位结果后处理：
	 * 0.定位结果准备好；
	 * 1.等待压力感应、高德海拔结果；
	 */
	private class ResultHandler extends Handler {
		ResultHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// MSG_AMAP_LOC_DATA_READY delivers the main result unless stopped.
			// MSG_AMAP_SENSOR_ALT_READY is the 15 s fallback and ends the request.
			// MSG_AMAP_ALTITUDE_READY cancels that fallback and delivers the altitude-bearing fix.
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_AMAP_LOC_DATA_READY:
					if (stopped) {
						return;
					}
					if (resultListener != null) {
						resultListener.onLocateSuccess((AMapLocation) msg.obj);
					}
					break;
				case MSG_AMAP_SENSOR_ALT_READY:
					if (resultListener != null) {
						resultListener.onOtherDataReady((AMapLocation) msg.obj);
					}
					onTimeout();
					break;
				case MSG_AMAP_ALTITUDE_READY:
					removeMessages(MSG_AMAP_SENSOR_ALT_READY);
					if (resultListener != null) {
						resultListener.onOtherDataReady((AMapLocation) msg.obj);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Copies only the non-empty fields of the reverse-geocode address into the AMap fix, leaving
	 * the fix's own values where the address has none. Null input on either side makes it a no-op.
	 */
	final void applyGeoAddress(MJReGeoCodeAddress rAddr, AMapLocation aLoc) {
		if (rAddr == null || aLoc == null) {
			return;
		}
		if (!TextUtils.isEmpty(rAddr.getProvince())) {
			aLoc.setProvince(rAddr.getProvince());
		}
		if (!TextUtils.isEmpty(rAddr.getCity())) {
			aLoc.setCity(rAddr.getCity());
		}
		if (!TextUtils.isEmpty(rAddr.getDistrict())) {
			aLoc.setDistrict(rAddr.getDistrict());
		}
		if (!TextUtils.isEmpty(rAddr.getFormatAddress())) {
			aLoc.setAddress(rAddr.getFormatAddress());
		}
		if (!TextUtils.isEmpty(rAddr.getCityCode())) {
			aLoc.setCityCode(rAddr.getCityCode());
		}
		if (!TextUtils.isEmpty(rAddr.getAdCode())) {
			aLoc.setAdCode(rAddr.getAdCode());
		}
		List<MJReGeoCodeRoad> roadList = rAddr.getRoads();
		if (roadList != null && !roadList.isEmpty()) {
			// Sorts the road list in place by ascending distance. A null entry compares equal to
			// anything, so its position is not defined by distance.
			Collections.sort(roadList, new Comparator<MJReGeoCodeRoad>() {
				@Override
				public int compare(MJReGeoCodeRoad lhs, MJReGeoCodeRoad rhs) {
					if (lhs == null || rhs == null) {
						return 0;
					}
					return Float.compare(lhs.getDistance(), rhs.getDistance());
				}
			});
			// The nearest road with a name sets both street and road. For example, with roads at
			// 120 and 35, the one at 35 is used.
			for (MJReGeoCodeRoad road : roadList) {
				if (road != null && !TextUtils.isEmpty(road.getName())) {
					aLoc.setStreet(road.getName());
					aLoc.setRoad(road.getName());
					break;
				}
			}
		}
	}

}
