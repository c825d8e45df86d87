/*
 * Resolves a location from the Amap stage with a cell-positioning fallback, and treats a valid fix
 * from either stage as the final result without any city lookup. locate starts an
 * AmapLocationWorker; a valid fix is delivered through deliverSuccess, which also stores it as the
 * MOJI_V3_LOCATION history entry, while a failure other than error code 4 starts a CDMA or GSM
 * worker. Every outcome reaches the caller via onLocateSuccess, failures through deliverFailure
 * carrying the Amap result. onTimeout stops both stages and, if nothing was delivered, reports a
 * timeout; the volatile flags are shared between the callbacks and onTimeout, so the total report
 * goes out at most once.
 */
package com.dradenix.location.worker;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.DefaultLocationParser;
import com.dradenix.location.entity.ILocationParser;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.options.DefaultOptionsParser;
import com.dradenix.location.options.IOptionsParser;
import com.dradenix.location.options.MJLocationOptions;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.log.UserLog;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import org.json.JSONObject;

/**
 * 高德+基站定位
 */

public class MJV3LocationWorker extends AbsLocationWorker<MJLocationOptions, MJLocation> {

    /**
     * Held so onTimeout can stop the Amap stage.
     */
    private AbsLocationWorker         amapWorker;

    /**
     * At most one of these two is created per run, chosen by isCdmaLocationAvailable.
     */
    GSMLocationWorker                 gsmWorker;
    CDMALocationWorker                cdmaWorker;
    /**
     * Set only by onTimeout; every stage callback returns early once it is true.
     */
    volatile boolean                  destroyed          = false;               // 一旦destroy了，那么就不再尝试回调了
    private volatile boolean          resultDelivered    = false;               // 表示已经将回调给外部了

    private volatile boolean          totalReported      = false;               // 是否已经上报总结果
    /**
     * uptimeMillis stamp taken in locate; reportTotalResult subtracts it for the duration and
     * leaves the duration out while it is still 0.
     */
    long                        totalStartTime     = 0;

    /**
     * Sends the total outcome at most once, and sends the statistics event even without network,
     * with property1 recording the network state as "0" for connected and "1" for not.
     */
    private void reportTotalResult(boolean success, boolean isTimeOut, String errorMessage) {
        if (totalReported) {
            return;
        }
        totalReported = true;
        long duration = SystemClock.uptimeMillis() - totalStartTime;
        boolean isScreenOn = DeviceTool.isScreenOn();
        boolean isNetworkConnected = DeviceTool.isNetworkAvailable();

        UserLog.userInfo("MJV3LocationWorker", "V3Total success:" + success + ", timeout:" + isTimeOut + ", errorInfo:" + (success ? "success" : errorMessage) + ", screenOn:" + isScreenOn
                + ", duration:" + duration + ", netConnected:" + isNetworkConnected);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("property1", isNetworkConnected ? "0" : "1");
            if (!success) {
                // A timeout carries delayMillis from the base worker as its message instead of the
                // given text.
                jsonObject.put("property2", isTimeOut ? "location timeout over:" + delayMillis : errorMessage);
            }
            jsonObject.put("property3", isScreenOn ? "0" : "1");
            if (totalStartTime <= 0) {
                EventManager.getInstance().onEventWithParams(EVENT_TAG.LOCATION_UPDATE, success ? "0" : "1", jsonObject);
            } else {
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.LOCATION_UPDATE, success ? "0" : "1", duration, jsonObject);
            }
        } catch (Exception e) {
            MJLogger.e("MJV3LocationWorker", e);
        }
    }

    /**
     * An empty errorMessage delivers without reporting, as on the Amap network-error path, so
     * totalReported stays false there. The base worker reports a nonzero error code through
     * onLocateError, so an invalid Amap fix that still carries code 0 is marked with code 6.
     */
    final void deliverFailure(MJLocation location, AbsMJLocationListener<MJLocation> listener, String errorMessage) {
        resultDelivered = true;
        if (location != null && location.getErrorCode() == 0) {
            location.setErrorCode(MJLocation.ERROR_CODE_FAILURE_LOCATION);
        }
        listener.onLocateSuccess(location);
        if (!TextUtils.isEmpty(errorMessage)) {
            reportTotalResult(false, false, errorMessage);
        }
    }

    /**
     * Marks the run delivered, hands the location to the caller, saves it as history and reports a
     * total success; used for both a valid Amap fix and a valid cell fix.
     */
    final void deliverSuccess(Context context, MJLocation location, AbsMJLocationListener<MJLocation> listener) {
        resultDelivered = true;
        listener.onLocateSuccess(location);
        HistoryLocationHelper.setNewLocation(context, MJLocationSource.MOJI_V3_LOCATION, location);
        reportTotalResult(true, false, "");
    }


    @Override
    protected ILocationParser<MJLocation> createLocationParser() {
        return new DefaultLocationParser();
    }

    @Override
    protected IOptionsParser<MJLocationOptions> createOptionsParser() {
        return new DefaultOptionsParser();
    }

    @Override
    public void onTimeout() {
        // destroyed is set before the sub-workers are stopped, so any callback they fire during
        // shutdown returns early.
        cancelTimeout();
        destroyed = true;
        if (amapWorker != null) {
            amapWorker.onTimeout();
        }
        amapWorker = null;
        if (gsmWorker != null) {
            gsmWorker.onTimeout();
        }
        gsmWorker = null;
        if (cdmaWorker != null) {
            cdmaWorker.onTimeout();
        }
        cdmaWorker = null;

        // The listener is not called on timeout; a timeout report is sent only when no result had
        // been delivered.
        if (!resultDelivered) {
            reportTotalResult(false, true, "");
            resultDelivered = true;

        }

    }


    @Override
    public void locate(final Context context, final AbsMJLocationListener<MJLocation> listener, MJLocationOptions options) {
        // There is no tutorial-agreement check here; the run starts straight away.
        totalStartTime = SystemClock.uptimeMillis();
        amapWorker = new AmapLocationWorker();
        amapWorker.requestLocation(context, new MJLocationListener() {

            @Override
            public void onLocateError(MJLocation location) {
                if (destroyed) {
                    return;
                }
                // Error code 4 skips the cell fallback; the location is delivered with an empty
                // message, so no statistics event is sent, and only a log line is written on a
                // low-priority IO thread.
                if (location != null && location.getErrorCode() == 4) {
                    deliverFailure(location, listener, "");
                    // Screen and network state are read now, so the log reflects the moment of
                    // failure rather than when the task runs.
                    final boolean isScreenOn = DeviceTool.isScreenOn();
                    final boolean isNetworkConnected = DeviceTool.isNetworkAvailable();
                    MJPools.execute(new Runnable() {
                        @Override
                        public void run() {
                            UserLog.userInfo("MJV3LocationWorker", "V3Total success:false, timeout:false, errorInfo:AMAP location failed with net error, screenOn:" + isScreenOn
                                    + ", duration:" + (SystemClock.uptimeMillis() - totalStartTime) + ", netConnected:" + isNetworkConnected);
                        }
                    }, ThreadType.IO_THREAD, ThreadPriority.LOW);

                    return;
                }
                // 高德失败后改用基站定位
                MJLocationListener cellListener = new MJLocationListener() {

                    @Override
                    public void onLocateError(MJLocation cellLocation) {
                        if (destroyed) {
                            return;
                        }
                        // A cell failure returns the Amap result, not the cell one.
                        deliverFailure(location, listener, "CELL location failed");
                    }

                    @Override
                    public void onLocateSuccess(MJLocation cellLocation) {
                        if (destroyed) {
                            return;
                        }
                        // A valid CDMA or GSM cell result is final and delivered as a success;
                        // anything else falls back to the Amap result with a failure report.
                        if (LocationUtil.isValidCdmaLocation(cellLocation)) {
                            deliverSuccess(context, cellLocation, listener);
                        } else if (LocationUtil.isGsmCellIncomplete(cellLocation)) {
                            deliverSuccess(context, cellLocation, listener);
                        } else {
                            deliverFailure(location, listener, "CELL location failed");
                        }
                    }

                    @Override
                    public void onOtherDataReady(MJLocation location) {

                    }
                };

                if (LocationUtil.isCdmaLocationAvailable(context)) {
                    cdmaWorker = new CDMALocationWorker();
                    cdmaWorker.requestLocation(context, cellListener, options);
                } else {
                    gsmWorker = new GSMLocationWorker();
                    gsmWorker.requestLocation(context, cellListener, options);
                }
            }

            @Override
            public void onLocateSuccess(MJLocation location) {
                if (destroyed) {
                    return;
                }
                if (location != null && LocationUtil.isLocationValid(location)) {
                    deliverSuccess(context, location, listener);
                } else {
                    // An invalid Amap fix takes the same fallback path as an Amap error.
                    onLocateError(location);
                }
            }

            @Override
            public void onOtherDataReady(MJLocation location) {
                // Passed through without a destroyed check.
                if (listener != null) {
                    listener.onOtherDataReady(location);
                }
            }
        }, options);
    }

}
