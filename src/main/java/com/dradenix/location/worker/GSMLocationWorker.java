/*
 * Reads the serving GSM cell's identity (operator codes, area code and cell id) from
 * TelephonyManager into an MJLocation, caches a successful read through HistoryLocationHelper, and
 * hands the result to the listener on the calling thread. locate and onTimeout share three
 * volatile flags: cancelled suppresses the callback after a timeout, resultDelivered stops
 * onTimeout from reporting a failure once a result has gone out, and eventReported lets only the
 * instance's first statistics report through. locate sets startTime before any report, so reported
 * durations run from the start of the attempt.
 */
package com.dradenix.location.worker;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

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

public class GSMLocationWorker extends AbsLocationWorker<MJLocationOptions, MJLocation> {

    /**
     * Set by onTimeout and cleared at the start of each locate; while true, the listener is not
     * called.
     */
    private volatile boolean cancelled = false;
    /**
     * Never set back to false in this class, so after the first delivery onTimeout no longer
     * reports a timeout failure.
     */
    private volatile boolean resultDelivered = false;
    /**
     * Never cleared, so an instance sends at most one statistics event, whichever of success,
     * failure or timeout comes first.
     */
    private volatile boolean eventReported = false;
    /**
     * Holds uptimeMillis from the start of locate; it stays 0 until locate has run.
     */
    private long startTime = 0;

    //上报基站定位统计事件，只上报一次
    private void reportLocation(boolean locationSuccess, boolean isTimeout, String reason) {
        // The flag is set before the SIM and network checks, so a first outcome on a device
        // without a SIM or network still uses up the single report. Example: start 1000 and report
        // at 1800 gives a duration of 800.
        if (eventReported) {
            return;
        }
        eventReported = true;
        long elapsedTime = SystemClock.uptimeMillis() - startTime;
        boolean isSimCard = LocationUtil.hasSimCard(AppDelegate.getAppContext());
        boolean isConnected = DeviceTool.isNetworkAvailable();
        UserLog.userInfo("GSMLocationWorker", "GMSLocation success:" + locationSuccess + ", cancel:" + isTimeout + ", reason:" + reason + ", duration:" + elapsedTime + ", hasSimCard:" + isSimCard + ", netConnected:" + isConnected);
        if (isSimCard && isConnected) {
            try {
                JSONObject jsonReport = new JSONObject();
                jsonReport.put("property1", "0");
                if (!locationSuccess) {
                    // Failed reports carry the timeout length when isTimeout is set, otherwise the
                    // given reason; successful reports omit this property.
                    jsonReport.put("property2", isTimeout ? ("location timeout over:" + delayMillis) : reason);
                }
                jsonReport.put("property3", DeviceTool.isScreenOn() ? "0" : "1");
                if (startTime <= 0) { //没有定位过也要上报
                    EventManager.getInstance().onEvent(EVENT_TAG.CELL_LOCATION_UPDATE, locationSuccess ? "0" : "1", jsonReport);
                    return;
                }
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.CELL_LOCATION_UPDATE, locationSuccess ? "0" : "1", elapsedTime, jsonReport);
            } catch (Exception e) {
                MJLogger.e("GSMLocationWorker", e);
            }
        }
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
        cancelTimeout();
        // Marking the attempt cancelled first lets a locate still running skip its callback; a
        // timeout failure is reported only if no result has reached the listener.
        cancelled = true;
        if (!resultDelivered) {
            reportLocation(false, true, "");
            resultDelivered = true;
        }
    }

    @Override
    public void locate(Context context, AbsMJLocationListener<MJLocation> listener, MJLocationOptions options) {
        // Without the agreement flag, locate returns without calling the listener or reporting
        // anything.
        if (!new DefaultPrefer().isTutorialAgreeShown()) {
            return;
        }

        startTime = SystemClock.uptimeMillis();
        cancelled = false;

        MJLocation location = new MJLocation("GSMLocationWorker");
        location.setLocationType(101);
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The cast expects a GSM cell; any other cell type throws ClassCastException into the
            // catch below, which sets error code 11.
            GsmCellLocation cellLocation = (GsmCellLocation) tm.getCellLocation();
            String operator = tm.getNetworkOperator();
            // The operator string is MCC followed by MNC, and only five-character values are
            // split, e.g. "12345" gives MCC "123" and MNC "45". A cid of -1 marks an unknown cell,
            // and other operator lengths also fall to error code 11.
            if (cellLocation != null && cellLocation.getCid() != -1 && operator.length() == 5) {
                location.setGsmMCC(operator.substring(0, 3));
                location.setGsmMNC(operator.substring(3, 5));
                location.setGsmLAC(String.valueOf(cellLocation.getLac()));
                location.setGsmCID(String.valueOf(cellLocation.getCid()));
                location.setErrorCode(0);
                MJLogger.d("GSMLocationWorker", "get cell location from GSM network");
                //设置最新的基站定位缓存
                HistoryLocationHelper.setNewLocation(context, MJLocationSource.GSM_NETWORK, location);
            } else {
                location.setErrorCode(11);
            }
        } catch (Exception e) {
            MJLogger.e("tryGSMLocation failed", e);
            if (e instanceof SecurityException) {
                // Code 12 separates a permission denial from other failures, which get 11.
                location.setErrorCode(12);
            } else {
                location.setErrorCode(11);
            }
            // This report uses up the one-time event, so the report after the callback below does
            // nothing.
            reportLocation(false, false, "tryGSMLocation failed:" + e.getMessage());
        }
        //定位结果回调
        if (!cancelled) {
            // The listener gets the location even when errorCode is nonzero; resultDelivered is
            // set first so a concurrent onTimeout does not report a timeout.
            resultDelivered = true;
            listener.onLocateSuccess(location);
        }
        // Only the cell branch above sets errorCode 0, so success here means cell fields were
        // filled.
        if (location.getErrorCode() == 0) {
            reportLocation(true, false, "");
        } else {
            reportLocation(false, false, location.getErrorInfo());
        }
    }
}
