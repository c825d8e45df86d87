/*
 * Resolves a device location in up to three stages and hands every outcome, success or failure, to
 * the caller through onLocateSuccess, with the error code on the location telling them apart.
 * locate first runs an AmapLocationWorker; a valid fix goes to requestServerLocation, while a
 * failed one (other than error code 4) falls back to a CDMA or GSM cell worker whose valid result
 * also goes to the server. The server response counts as a success only when it names a city; then
 * the location is stored in history, and each stage's outcome is reported at most once. The
 * volatile flags are shared by all callbacks and by onTimeout, which stops every stage and reports
 * a timeout if nothing was delivered.
 */
package com.dradenix.location.worker;

import android.content.Context;
import android.os.SystemClock;

import com.dradenix.http.lbs.ServerLocationRequest;
import com.dradenix.http.lbs.ServerLocationResp;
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
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.log.UserLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 先用高德定位，失败时退回基站定位，再向服务器请求城市信息
 */

public class MJLocationWorker extends AbsLocationWorker<MJLocationOptions, MJLocation> {

    /**
     * Holds the first-stage worker so onTimeout can stop it; it is set in locate and nulled
     * only on timeout.
     */
    private AbsLocationWorker         amapWorker;

    /**
     * Only one of these two is created per run, chosen in the Amap error path by
     * isCdmaLocationAvailable; onTimeout stops whichever exists and nulls both.
     */
    GSMLocationWorker                 gsmWorker;
    CDMALocationWorker                cdmaWorker;

    /**
     * Set only by onTimeout; requestServerLocation and the stage callbacks check it first, so once
     * it is true no late result reaches the listener through them.
     */
    volatile boolean                  destroyed       = false;              // 一旦destroy了，那么就不再尝试回调了
    /**
     * Set just before each listener call; onTimeout reads it to decide whether a timeout still has
     * to be reported, and then sets it itself without calling the listener.
     */
    volatile boolean                  resultDelivered = false;              // 表示已经将回调给外部了

    /**
     * Kept so onTimeout can cancel the city lookup while it is in flight.
     */
    private ServerLocationRequest     serverRequest;
    /**
     * reportServerResult does nothing until this is true, so failures before the request is built
     * report only the total result.
     */
    private volatile boolean          serverStarted   = false;              // 是否开始请求server定位
    private volatile boolean          serverReported  = false;              // 是否已经上报server定位结果
    private volatile boolean          totalReported   = false;              // 是否已经上报总结果
    /**
     * Both are uptimeMillis stamps that the report methods subtract to get durations; a value of 0
     * makes them send the event without a duration.
     */
    long                        totalStartTime  = 0;
    long                        serverStartTime = 0;
    /**
     * Set to the Amap result before the cell fallback starts; when it is non-null, server-stage
     * failures deliver it in preference to the cell location, so a caller that fell back to cell
     * positioning gets the Amap result back.
     */
    MJLocation lastLocation; // 高德定位失败时返回的位置

    /**
     * 获得新的定位点之后，需要处理的代码。这里会发起对服务器的定位请求。
     */
    final void requestServerLocation(final Context context, final AbsMJLocationListener<MJLocation> listener, final MJLocation amapLocation) {
        // A destroyed worker starts no request and delivers nothing.
        if (destroyed) {
            return;
        }
        // The base timeout is reset before the network stage, and the server-stage start is
        // stamped for the duration report.
        resetTimeout();
        serverStartTime = SystemClock.uptimeMillis();
        try {
            Map<String, Object> value = new HashMap<>();
            // The request carries one kind of position, checked in this order: coordinates and
            // address from a valid fix, else GSM cell identifiers, else CDMA cell coordinates;
            // locate only forwards Amap fixes that passed isLocationValid and cell results that
            // passed one of the two cell checks.
            if (LocationUtil.isLocationValid(amapLocation)) {
                value.put("latitude", amapLocation.getLatitude());
                value.put("longitude", amapLocation.getLongitude());
                value.put("location", amapLocation.getAddress());
                value.put("coordinate_system", 2);
            } else if (LocationUtil.isGsmCellIncomplete(amapLocation)) {
                value.put("mcc", amapLocation.getGsmMCC());
                value.put("mnc", amapLocation.getGsmMNC());
                value.put("cid", amapLocation.getGsmCID());
                value.put("lac", amapLocation.getGsmLAC());
            } else if (LocationUtil.isValidCdmaLocation(amapLocation)) {
                value.put("cdma_latitude", amapLocation.getCDMALAT());
                value.put("cdma_longitude", amapLocation.getCDMALNG());
                value.put("coordinate_system", 5);
            } else {
                // Nothing usable to send, so the location goes out with error code 6 and only the
                // total failure is reported, because serverStarted is still false.
                amapLocation.setErrorCode(6);
                resultDelivered = true;
                listener.onLocateSuccess(amapLocation);
                reportTotalResult(false, false, "CELL location failed");
                return;
            }

            // Set before execute so that a timeout or failure from here on also produces a
            // server-stage report.
            serverStarted = true;
            final MJLocation sourceLocation = amapLocation;
            serverRequest = new ServerLocationRequest(value);
            // onSuccess cancels the timeout itself before parsing, while both failure callbacks
            // leave that to handleServerFailure.
            serverRequest.execute(new MJHttpCallback<ServerLocationResp>() {

                @Override
                protected void onSuccess(ServerLocationResp serverLocationResp) {
                    if (destroyed) {
                        return;
                    }
                    cancelTimeout();
                    handleServerResponse(context, serverLocationResp, listener, sourceLocation);
                }

                @Override
                protected void onResultFailure(IResult iResult) {
                    // A failed server result is wrapped as an MJException with code 600 so both
                    // failure callbacks share one path.
                    handleServerFailure(listener, sourceLocation, new MJException(600));
                }

                @Override
                protected void onFailed(MJException e) {
                    handleServerFailure(listener, sourceLocation, e);
                }
            });
        } catch (final Exception e) {
            // Any exception while building or sending the request still gives the caller a
            // location, the remembered Amap result first; reportServerResult stays silent if the
            // exception came before serverStarted was set.
            resultDelivered = true;
            listener.onLocateSuccess(lastLocation != null ? lastLocation : amapLocation);
            MJLogger.e("server Location failed", e);
            reportServerResult(false, false, "exception occurred: " + e.getMessage());
            reportTotalResult(false, false, "LBS location failed");
            EventManager.getInstance().onEvent(EVENT_TAG.MOJI_LOCATION_RESULT, "fail");
        }
    }

    /**
     * 上报服务器定位结果
     *
     * @param success      是否定位成功
     * @param isTimeOut    是否超时（如果成功，那么应该是false）
     * @param errorMessage 错误信息（如果成功，那么应该是空）
     */
    private void reportServerResult(boolean success, boolean isTimeOut, String errorMessage) {
        // Runs at most once per worker and only after a request was started, so the first outcome
        // reported (success, failure or timeout) is the one that counts.
        if (!serverStarted) {
            return;
        }
        if (serverReported) {
            return;
        }
        serverReported = true;
        long duration = SystemClock.uptimeMillis() - serverStartTime;
        boolean isScreenOn = DeviceTool.isScreenOn();
        boolean isNetworkConnected = DeviceTool.isNetworkAvailable();
        UserLog.userInfo("MJServerLocationWorker", "LBS success:" + success + ", timeout:" + isTimeOut + ", errorInfo:" + (success ? "success" : errorMessage) + ", screenOn:" + isScreenOn
                + ", duration:" + duration + ", netConnected:" + isNetworkConnected);
        // The result is always written to the user log, but the statistics event is skipped when
        // no network is available.
        if (!isNetworkConnected) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("property1", isNetworkConnected ? "0" : "1");
            if (!success) {
                // For a timeout the message carries delayMillis from the base worker instead of
                // the given text.
                jsonObject.put("property2", isTimeOut ? "location timeout over:" + delayMillis : errorMessage);
            }
            jsonObject.put("property3", isScreenOn ? "0" : "1");
            // Event state is "0" for success and "1" for failure; the duration is attached only
            // when a start time was recorded.
            if (serverStartTime <= 0) {
                final String state = success ? "0" : "1";
                EventManager.getInstance().onEventWithParams(EVENT_TAG.LBS_LOCATION_UPDATE, state, jsonObject);
            } else {
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.LBS_LOCATION_UPDATE, success ? "0" : "1", duration, jsonObject);
            }
        } catch (Exception e) {
            MJLogger.e("MJServerLocationWorker", e);
        }
    }

    /**
     * 上报总体的定位结果
     *
     * @param success      是否定位成功
     * @param isTimeOut    是否超时（如果成功，那么应该是false）
     * @param errorMessage 错误信息（如果成功，那么应该是空）
     */
    final void reportTotalResult(boolean success, boolean isTimeOut, String errorMessage) {
        // Same once-only guard as the server report; the Amap error-code-4 path in locate writes
        // its own log lines and never calls this method.
        if (totalReported) {
            return;
        }
        totalReported = true;
        long duration = SystemClock.uptimeMillis() - totalStartTime;
        boolean isScreenOn = DeviceTool.isScreenOn();
        boolean isNetworkConnected = DeviceTool.isNetworkAvailable();
        UserLog.userInfo("MJServerLocationWorker", "Total success:" + success + ", timeout:" + isTimeOut + ", errorInfo:" + (success ? "success" : errorMessage) + ", screenOn:" + isScreenOn
                + ", duration:" + duration + ", netConnected:" + isNetworkConnected);
        if (!isNetworkConnected) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("property1", isNetworkConnected ? "0" : "1");
            if (!success) {
                jsonObject.put("property2", isTimeOut ? "location timeout over:" + delayMillis : errorMessage);
            }
            jsonObject.put("property3", isScreenOn ? "0" : "1");
            // totalStartTime is still 0 only if locate never set it, so the duration would
            // be meaningless.
            if (totalStartTime <= 0) {
                EventManager.getInstance().onEventWithParams(EVENT_TAG.LOCATION_UPDATE, success ? "0" : "1", jsonObject);
            } else {
                EventManager.getInstance().onEventWithDuration(EVENT_TAG.LOCATION_UPDATE, success ? "0" : "1", duration, jsonObject);
            }
        } catch (Exception e) {
            MJLogger.e("MJServerLocationWorker", e);
        }
    }

    // 处理服务器返回结果
    private void handleServerResponse(Context context, ServerLocationResp serverLocationResp, AbsMJLocationListener<MJLocation> listener, MJLocation sourceLocation) {
        if (destroyed) {
            return;
        }
        // Without a source location there is nothing to attach a city to, so the caller gets
        // lastLocation (or null) and no report is sent.
        if (sourceLocation == null) {
            resultDelivered = true;
            listener.onLocateSuccess(lastLocation != null ? lastLocation : sourceLocation);
            return;
        }
        if (listener == null) {
            return;
        }
        // Success needs a non-null OK response, a non-null result, a city_id of 0 or more and a
        // non-blank city_name; for example city_id 0 with a name succeeds, while city_id -1 or an
        // empty name takes the failure branch.
        if (serverLocationResp != null && serverLocationResp.OK()) {
            ServerLocationResp.CityEntity serverLocationRespResult = serverLocationResp.result;
            if (null != serverLocationRespResult) {
                if (serverLocationRespResult.city_id >= 0 && !LocationUtil.isBlankOrNull(serverLocationRespResult.city_name)) {
                    // Error code 0 replaces whatever code the source carried (97 for an Amap fix),
                    // and the city fields are written onto the same object that is delivered and
                    // saved as the MOJI_LOCATION history entry.
                    sourceLocation.setErrorCode(0);
                    sourceLocation.setMJCityID(serverLocationRespResult.city_id);
                    sourceLocation.setMJCityName(serverLocationRespResult.city_name);
                    resultDelivered = true;
                    listener.onLocateSuccess(sourceLocation);
                    HistoryLocationHelper.setNewLocation(context, MJLocationSource.MOJI_LOCATION, sourceLocation);
                    reportServerResult(true, false, "");
                    reportTotalResult(true, false, "");
                    EventManager.getInstance().onEvent(EVENT_TAG.MOJI_LOCATION_RESULT, "success");
                } else {
                    MJLogger.warn("MJServerLocationWorker", " server Location error " + " cityID: " + serverLocationRespResult.city_id + " city_name:" + serverLocationRespResult.city_name);
                    resultDelivered = true;
                    listener.onLocateSuccess(lastLocation != null ? lastLocation : sourceLocation);
                    reportServerResult(false, false, " server return Location info error " + " cityID: " + serverLocationRespResult.city_id + " city_name:" + serverLocationRespResult.city_name);
                    reportTotalResult(false, false, "LBS location failed");
                    EventManager.getInstance().onEvent(EVENT_TAG.MOJI_LOCATION_RESULT, "fail");
                }
            } else {
                // An OK response with no city result: the caller gets the fallback location, and
                // the branches below differ only in what they log and report.
                resultDelivered = true;
                listener.onLocateSuccess(lastLocation != null ? lastLocation : sourceLocation);

                if (serverLocationResp != null) {
                    MJLogger.info("MJServerLocationWorker", " server Location error " + (serverLocationResp.getResult() == null ? "null" :
                            " c:" + serverLocationResp.getCode() + " p:" + serverLocationResp.getDesc()));
                    EventManager.getInstance().onEvent(EVENT_TAG.MOJI_LOCATION_RESULT, "fail");
                    reportServerResult(false, false, " server Location error " + " rc:" + (serverLocationResp.getResult() != null ?
                            " c:" + serverLocationResp.getCode() + " p:" + serverLocationResp.getDesc() : "null"));
                    reportTotalResult(false, false, "LBS location failed");
                } else {
                    MJLogger.warn("MJServerLocationWorker", " server Location error " + " resp: null");
                    EventManager.getInstance().onEvent(EVENT_TAG.MOJI_LOCATION_RESULT, "fail");
                    reportServerResult(false, false, " server Location error " + " resp: null");
                    reportTotalResult(false, false, "LBS location failed");
                }
            }
        } else {
            // Null or non-OK response: the same fallback delivery and failure reports as the
            // branch above.
            resultDelivered = true;
            listener.onLocateSuccess(lastLocation != null ? lastLocation : sourceLocation);
            if (serverLocationResp != null) {
                MJLogger.info("MJServerLocationWorker", " server Location error " + (serverLocationResp.getResult() == null ? "null" :
                        " c:" + serverLocationResp.getCode() + " p:" + serverLocationResp.getDesc()));
                EventManager.getInstance().onEvent(EVENT_TAG.MOJI_LOCATION_RESULT, "fail");
                reportServerResult(false, false, " server Location error " + " rc:" + (serverLocationResp.getResult() != null ?
                        " c:" + serverLocationResp.getCode() + " p:" + serverLocationResp.getDesc() : "null"));
                reportTotalResult(false, false, "LBS location failed");
            } else {
                MJLogger.warn("MJServerLocationWorker", " server Location error " + " resp: null");
                EventManager.getInstance().onEvent(EVENT_TAG.MOJI_LOCATION_RESULT, "fail");
                reportServerResult(false, false, " server Location error " + " resp: null");
                reportTotalResult(false, false, "LBS location failed");
            }
        }
    }

    // 处理服务器定位失败情况
    private void handleServerFailure(AbsMJLocationListener<MJLocation> listener, MJLocation sourceLocation, MJException e) {
        if (destroyed) {
            return;
        }
        // Both HTTP failure callbacks end here: the timeout is cancelled, the fallback is
        // delivered, and both stages are reported as failed with the exception's code and message.
        cancelTimeout();
        resultDelivered = true;
        listener.onLocateSuccess(lastLocation != null ? lastLocation : sourceLocation);
        MJLogger.e("server Location failed", e);
        reportServerResult(false, false, "server Location failed code:" + e.getCode() + ", info:" + e.getMessage());
        reportTotalResult(false, false, "LBS location failed");
        EventManager.getInstance().onEvent(EVENT_TAG.MOJI_LOCATION_RESULT, "fail");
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
        // destroyed is set first so any callback racing with the shutdown returns early; then each
        // sub-worker is timed out and dropped, and the server request is cancelled.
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
        if (serverRequest != null) {
            serverRequest.cancel();
        }

        // The listener is not called here; if nothing was delivered yet, only the timeout reports
        // are sent, the server one only if that stage had begun.
        if (!resultDelivered) {
            if (serverStarted) {
                reportServerResult(false, true, "");
                EventManager.getInstance().onEvent(EVENT_TAG.MOJI_LOCATION_RESULT, "fail");
            }
            reportTotalResult(false, true, "");
            resultDelivered = true;
        }

    }


    @Override
    public void locate(final Context context, final AbsMJLocationListener<MJLocation> listener, MJLocationOptions options) {

        DefaultPrefer defaultPre = new DefaultPrefer();
        // Until the tutorial agreement has been shown, this call does nothing and the listener is
        // not called.
        if (!defaultPre.isTutorialAgreeShown()) {
            return;
        }
        cancelTimeout();
        /*
         * 先通过高德获取位置信息
         */
        totalStartTime = SystemClock.uptimeMillis();
        amapWorker = new AmapLocationWorker();
        amapWorker.requestLocation(context, new MJLocationListener() {

            @Override
            public void onLocateError(MJLocation location) {
                if (destroyed) {
                    return;
                }
                // 处理高德网络这边发送请求时，产生的网络等直接从高德这边返回的结果
                if (location != null && location.getErrorCode() == 4) {
                    resultDelivered = true;
                    listener.onLocateSuccess(location);
                    boolean isScreenOn = DeviceTool.isScreenOn();
                    boolean isNetworkConnected = DeviceTool.isNetworkAvailable();
                    UserLog.userInfo("MJServerLocationWorker", "LBS success:false, timeout:false, errorInfo:AMAP failed net error, screenOn:" + isScreenOn
                            + ", duration:" + (SystemClock.uptimeMillis() - serverStartTime) + ", netConnected:" + isNetworkConnected);
                    UserLog.userInfo("MJServerLocationWorker", "Total success:false, timeout:false, errorInfo:AMAP location failed with net error, screenOn:" + isScreenOn
                            + ", duration:" + (SystemClock.uptimeMillis() - totalStartTime) + ", netConnected:" + isNetworkConnected);
                    return;
                }

                // Remembered so that later failures fall back to this Amap result.
                lastLocation = location;
                // 高德失败后改用基站定位
                MJLocationListener cellListener = new MJLocationListener() {

                    @Override
                    public void onLocateError(MJLocation cellLocation) {
                        if (destroyed) {
                            return;
                        }
                        resultDelivered = true;
                        // A cell failure delivers the Amap result, not the cell one.
                        listener.onLocateSuccess(location);
                        reportTotalResult(false, false, "CELL location failed");
                    }

                    @Override
                    public void onLocateSuccess(MJLocation cellLocation) {
                        if (destroyed) {
                            return;
                        }
                        // Either valid cell result goes on to the server lookup; anything else
                        // delivers the Amap result with a total failure report.
                        if (LocationUtil.isValidCdmaLocation(cellLocation) || LocationUtil.isGsmCellIncomplete(cellLocation)) {
                            requestServerLocation(context, listener, cellLocation);
                        } else {
                            resultDelivered = true;
                            listener.onLocateSuccess(location);
                            reportTotalResult(false, false, "CELL location failed");
                        }
                    }

                    @Override
                    public void onOtherDataReady(MJLocation location) {

                    }
                };

                if (LocationUtil.isCdmaLocationAvailable(context)) { // 当前信号是否是CDMA制式 true CDMA false GSM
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
                // 对获得位置信息的高德返回的结果进行判断
                if (location != null && LocationUtil.isLocationValid(location)) {
                    // A valid fix gets error code 97 before the server lookup; only a city match
                    // in handleServerResponse overwrites it with 0, so a fix delivered after a
                    // server failure can still carry 97.
                    location.setErrorCode(97);
                    requestServerLocation(context, listener, location);
                } else {
                    // An invalid fix reported as a success is handled exactly like an Amap error,
                    // including the cell fallback.
                    onLocateError(location);
                }
            }

            @Override
            public void onOtherDataReady(MJLocation location) {
                // Extra data is passed straight through, even after destroy, because this callback
                // does not check the flag.
                if (listener != null) {
                    listener.onOtherDataReady(location);
                }
            }
        }, options);
    }

}
