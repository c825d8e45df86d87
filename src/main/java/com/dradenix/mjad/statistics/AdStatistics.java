/*
 * Collects per-request ad timing and display records in memory and uploads each one as a JSON
 * statistics request. Records live in statMap, keyed first by ad position and then by a
 * caller-supplied session id, and each holds string key/value pairs. A record must first be
 * opened: startSplashRequest opens position 1, startBgRequest opens 101, and recordStartCommon
 * opens a fixed list of other positions. Every later write is dropped when its session entry is
 * missing. Splash and background records are built and sent one at a time by reportSplashStat and
 * reportBgStat, which remove each record as they send it. Other positions are sent in bulk by
 * flushStats, which keeps or drops each record by its send state and age. The instance is a lazily
 * created singleton shared across threads; the report and flush methods hold its lock and the
 * setters do not.
 */
package com.dradenix.mjad.statistics;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.log.MojiAdStatisticsRequest;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.thread.MJPools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is obtained through getInstance. The package-private constructor also lets
 * code in the same package create further instances, each with its own statMap.
 */
public class AdStatistics {
    /**
     * These strings are the JSON field names of the uploaded reports and also the keys inside each
     * session map. A stored key is therefore copied into the report under its own name unless a
     * report method handles it specially, as it does for the duration start/end keys,
     * send_statistics_state and app_start_over.
     */
    public String positionKey = "position";
    public String adIdKey = "ad_id";
    public String showTypeKey = "show_type";
    public String showStateKey = "show_state";
    public String adRequestDurationKey = "ad_request_duration";
    public String imgRequestDurationKey = "img_request_duration";
    public String thirdRequestDurationKey = "third_request_duration";
    public String splashBecomeActiveRequestKey = "splash_becomeActive_request";
    public String uniqueIdKey = "unique_id";
    public String adRequestDurationStartKey = "ad_request_duration_start";
    public String adRequestDurationEndKey = "ad_request_duration_end";
    public String imgRequestDurationStartKey = "img_request_duration_start";
    public String imgRequestDurationEndKey = "img_request_duration_end";
    public String thirdRequestDurationStartKey = "third_request_duration_start";
    public String thirdRequestDurationEndKey = "third_request_duration_end";
    public String sendStatisticsStateKey = "send_statistics_state";
    public String appStartOverKey = "app_start_over";
    public String errorMsgKey = "error_msg";
    public String cityIdKey = "cityid";

    /**
     * Codes stored under show_type. They are kept as strings and converted to integers on upload
     * because isIntKey lists show_type. The fields are public and non-final, so reassigning one
     * changes what every later record stores.
     */
    public String typeOne = "1";
    public String typeTwo = "2";
    public String typeThree = "3";
    public String typeFour = "4";
    public String typeFive = "5";
    public String typeSix = "6";
    public String typeSeven = "7";
    public String typeEight = "8";
    /**
     * These three codes are only written by the splash third-party paths, setImgRequestTypeTen,
     * endThirdRequest and markTypeElevenSent.
     */
    private String typeNine = "9";
    private String typeTen = "10";
    private String typeEleven = "11";

    /**
     * Values of show_state, uploaded as the integers 0 and 1.
     */
    private String showStateHidden = "0";
    private String showStateShown = "1";

    /**
     * Stored under splash_becomeActive_request by startSplashRequest from its boolean argument,
     * and uploaded as 0 or 1.
     */
    private String becomeActiveFalse = "0";
    private String becomeActiveTrue = "1";

    /**
     * Values of app_start_over on a splash record. startSplashRequest stores "0" and reportAppOver
     * stores "1". Most splash event methods branch on this value: they store the event and wait
     * while it is "0", and finish and send the record when it is "1".
     */
    public String requestStateNormal = "0";
    public String requestStateDone = "1";

    /**
     * Values of send_statistics_state. flushStats treats "1" as already sent and "0" or a missing
     * value as pending. No report ever copies this field into the JSON.
     */
    public String sendStateIdle = "0";
    public String sendStateDone = "1";

    //position -> (sessionId, Map<key, value>)
    public Map<Integer, Map<String, Map<String, String>>> statMap = new HashMap<Integer, Map<String, Map<String, String>>>();

    /**
     * Captured once at construction. getCarrierType skips the telephony lookup and reports
     * CARRIER_OTHERS when it is null.
     */
    private Context appContext;
    /**
     * Holds the instance so it is created on the first getInstance call. JVM class initialization
     * runs that creation exactly once, even when threads race on the first call.
     */
    private static class SingletonHolder {

        public static AdStatistics instance = new AdStatistics();

    }

    public static AdStatistics getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reads the application context once. Everything else starts empty, and statMap is filled only
     * as records are opened.
     */
    AdStatistics() {
        appContext = AppDelegate.getAppContext();
    }

    /**
     * Drops every record, sent or not, without uploading anything. Later setters for a dropped
     * session are ignored until the session is opened again.
     */
    public void clearStats() {
        if (statMap != null) {
            statMap.clear();
        }
    }

    /**
     * 后台位置：startBgRequest
     *
     * @param sessionId
     * @param pos
     * @param startTime
     */
    public void startBgRequest(String sessionId, int pos, long startTime) {
        // Only position 101 opens a background record, and any other pos is ignored. addStatEntry
        // replaces an existing record that has the same session id with an empty one, so calling
        // this twice restarts the record and loses its earlier values.
        if (pos == 101) {
            addBgEntry(sessionId);
            putBgValue(sessionId, positionKey, String.valueOf(pos));
            putBgValue(sessionId, adRequestDurationStartKey, String.valueOf(startTime));
            // New records start pending and hidden. endRequestBgImg or setBgShowType later switch
            // the record to shown.
            putBgValue(sessionId, sendStatisticsStateKey, sendStateIdle);
            putBgValue(sessionId, showStateKey, showStateHidden);
        }
    }

    /**
     * 后台位置：startRequestBgImg
     *
     * @param sessionId
     * @param startTime
     */
    public void startRequestBgImg(String sessionId, long startTime) {
        MJLogger.print("zdxadshow", "   startRequestBgImg  uniqueId-> " + sessionId);
        // Writes go through putBgValue, so nothing is stored unless startBgRequest already opened
        // this session at position 101.
        putBgValue(sessionId, imgRequestDurationStartKey, String.valueOf(startTime));
        // Sets the record back to pending. reportBgStat leaves this field out of the JSON in any
        // case, so it only shows the record's state while the record stays in the map.
        putBgValue(sessionId, sendStatisticsStateKey, sendStateIdle);
    }

    /**
     * 后台位置：setBgImgEndTime
     *
     * @param sessionId
     * @param startTime
     */
    public void setBgImgEndTime(String sessionId, long startTime) {
        // The value passed as startTime is stored as the image end time. Unlike endRequestBgImg,
        // this neither changes the show type nor reports, so the record waits for sendBgStat,
        // endRecord or a failure call.
        MJLogger.print("zdxadshow", "   requestBgImgFail  uniqueId-> " + sessionId);
        putBgValue(sessionId, imgRequestDurationEndKey, String.valueOf(startTime));
    }

    /**
     * 后台位置：setBgAdId
     *
     * @param sessionId
     * @param id
     */
    public void setBgAdId(String sessionId, long id) {
        MJLogger.print("zdxadshow", "   setBgAdId  uniqueId-> " + sessionId + "  id-> " + id);
        // ad_id is not an int key, so the id is uploaded as a JSON string, for example "12345".
        putBgValue(sessionId, adIdKey, String.valueOf(id));
    }

    /**
     * 后台位置：endRequestBgImg
     *
     * @param sessionId
     * @param endTime
     */
    public void endRequestBgImg(String sessionId, long endTime) {
        MJLogger.print("zdxadshow", "  endRequestBgImg  uniqueId->  " + sessionId);
        //标记已发送
        putBgValue(sessionId, sendStatisticsStateKey, sendStateDone);
        // reportBgStat later turns this end time and the start time from startRequestBgImg into
        // img_request_duration. For example, start 2000 and end 2450 give 450. If either time is 0
        // or missing, the duration is left out.
        putBgValue(sessionId, imgRequestDurationEndKey, String.valueOf(endTime));
        putBgValue(sessionId, showTypeKey, typeOne);
        putBgValue(sessionId, showStateKey, showStateShown);
        // Sends the record and removes it from statMap at once. Any later background call for this
        // session then finds no record and does nothing.
        reportBgStat(sessionId);
    }
    /**
     * 后台位置：reportBgRequestError
     *
     * @param sessionId
     * @param showType 展示类型
     */
    public void reportBgRequestError(String sessionId, String showType) {
        MJLogger.print("zdxadshow", "  requestBgError  uniqueId->  " + sessionId);
        // A session that was never opened or was already reported is skipped. The caller's
        // showType is uploaded as given and, unlike in setBgShowType, the state is always forced
        // to hidden.
        if (hasBgEntry(sessionId)) {
            //发type
            putBgValue(sessionId, showTypeKey, showType);
            //标记已发送
            putBgValue(sessionId, sendStatisticsStateKey, sendStateDone);
            putBgValue(sessionId, showStateKey, showStateHidden);
            reportBgStat(sessionId);
        }
    }
    /**
     * 后台位置：reportBgImgFail
     *
     * @param sessionId
     */
    public void reportBgImgFail(String sessionId) {
        MJLogger.print("zdxadshow", "   requestBgImgFail  uniqueId-> " + sessionId);
        //标记已发送
        putBgValue(sessionId, sendStatisticsStateKey, sendStateDone);
        // Overwrites any show type set earlier with 3 and forces the state to hidden before the
        // record is sent and removed.
        putBgValue(sessionId, showTypeKey, typeThree);
        putBgValue(sessionId, showStateKey, showStateHidden);
        reportBgStat(sessionId);
    }
    /**
     * 后台位置：sendBgStat
     *
     * @param sessionId
     */
    public synchronized void sendBgStat(String sessionId) {
        // Sends the record with whatever show type and state it holds now, for example those set
        // through setBgShowType. reportBgStat takes the same lock again, which Java's reentrant
        // monitors allow.
        MJLogger.print("zdxadshow", "  sendBgStat  uniqueId->  " + sessionId);
        //标记已发送
        putBgValue(sessionId, sendStatisticsStateKey, sendStateDone);
        reportBgStat(sessionId);
    }
    /**
     * 后台位置：setBgShowType
     *
     * @param sessionId
     */
    public void setBgShowType(String sessionId, String showType) {
        MJLogger.print("zdxadshow", " setBgShowType   uniqueId->  "+sessionId+"   showType -> " + showType);
        // showType must not be null, because equals is called on it. Types 1, 5, 6, 7 and 8 mark
        // the record as shown and any other type marks it hidden. For example, "6" gives
        // show_state 1 and "3" gives 0. Nothing is sent here.
        putBgValue(sessionId, showTypeKey, showType);
        if (showType.equals(typeOne) || showType.equals(typeFive) || showType.equals(typeSix) || showType.equals(typeSeven) || showType.equals(typeEight)) {
            putBgValue(sessionId, showStateKey, showStateShown);
        } else {
            putBgValue(sessionId, showStateKey, showStateHidden);
        }
    }
    /**
     * 其他位置：recordStartCommon
     *
     * @param sessionId
     * @param startTime
     */
    public void recordStartCommon(String sessionId, int position, long startTime) {
        // Only these positions open a general record, and later setters for any other position
        // write nothing. A repeated session id at the same position replaces the old record with a
        // fresh one.
        if (position == 307
                || position == 306
                || position == 302
                || position == 303
                || position == 304
                || position == 301
                || position == 207
                || position == 208
                || position == 203
                || position == 204
                || position == 205
                || position == 1001
                || position == 1009
                || position == 5004
                || position == 102
                || position == 3003
                ) {
            addStatEntry(sessionId, position);

            putValue(sessionId, position, positionKey, String.valueOf(position));
            putValue(sessionId, position, adRequestDurationStartKey, String.valueOf(startTime));
            putValue(sessionId, position, sendStatisticsStateKey, sendStateIdle);
            putValue(sessionId, position, showStateKey, showStateHidden);
            // Defaults are hidden and show type 2 until the request end or image calls overwrite
            // them.
            putValue(sessionId, position, showTypeKey, typeTwo);
            // The city is captured when the request starts so flushStats can compare it with the
            // current city at upload time. When no current area exists, -1 is stored.
            putValue(sessionId, position, cityIdKey, String.valueOf(getCityId()));
        }
    }

    /**
     * 其他位置：endAdRequest
     *
     * @param sessionId
     * @param endTime
     */
    public void endAdRequest(String sessionId, int position, long endTime) {
        // Sets show type 1 without storing an ad id. recordAdRequest does the same and also
        // records the id.
        putValue(sessionId, position, adRequestDurationEndKey, String.valueOf(endTime));
        putValue(sessionId, position, showTypeKey, typeOne);
    }

    /**
     * 其他位置：endImgRequest
     *
     * @param sessionId
     * @param endTime
     */
    public void endImgRequest(String sessionId, int position, long endTime) {
        // Closes the image timing begun by startImgRequest. flushStats reports the difference, for
        // example end 5300 minus start 5000 gives img_request_duration 300.
        putValue(sessionId, position, imgRequestDurationEndKey, String.valueOf(endTime));
        putValue(sessionId, position, showTypeKey, typeOne);
    }

    /**
     * 其他位置：startImgRequest
     *
     * @param sessionId
     * @param startTime
     */
    public void startImgRequest(String sessionId, int position, long startTime) {
        putValue(sessionId, position, imgRequestDurationStartKey, String.valueOf(startTime));
        // Show type 4 stays in place until endImgRequest sets 1, so a record flushed between the
        // two calls reports type 4.
        putValue(sessionId, position, showTypeKey, typeFour);
    }

    /**
     * 其他位置：recordAdRequest
     *
     * @param sessionId
     * @param endTime
     */
    public void recordAdRequest(String sessionId, int position, long endTime, long id) {
        // The ad id is stored first. If the session is not open, all three writes are ignored
        // alike.
        setAdId(sessionId, position, id);
        putValue(sessionId, position, adRequestDurationEndKey, String.valueOf(endTime));
        putValue(sessionId, position, showTypeKey, typeOne);
    }

    /**
     * 其他位置：markHiddenAndSent
     *
     * @param sessionId
     * @param position
     */
    public void markHiddenAndSent(String sessionId, int position) {
        // Once marked done, a record is uploaded and then removed by the next flushStats call that
        // has cleanup set.
        putValue(sessionId, position, showStateKey, showStateHidden);
        putValue(sessionId, position, sendStatisticsStateKey, sendStateDone);
    }

    /**
     * 其他位置：markShownAndSent
     *
     * @param sessionId
     * @param position
     */
    public void markShownAndSent(String sessionId, int position) {
        // Writes the same two values as markShownAndDone. Either one makes the record eligible for
        // removal on the next cleanup flush.
        putValue(sessionId, position, showStateKey, showStateShown);
        putValue(sessionId, position, sendStatisticsStateKey, sendStateDone);
    }

    /**
     * 其他位置：markShownAndDone
     *
     * @param sessionId
     * @param position
     */
    public void markShownAndDone(String sessionId, int position) {
        putValue(sessionId, position, showStateKey, showStateShown);
        putValue(sessionId, position, sendStatisticsStateKey, sendStateDone);
    }

    /**
     * 其他位置：markStatSent
     *
     * @param sessionId
     * @param position
     */
    public void markStatSent(String sessionId, int position) {
        // Changes only the send state, so the show type and state already stored are uploaded
        // unchanged. markStatDone writes the same value.
        putValue(sessionId, position, sendStatisticsStateKey, sendStateDone);
    }

    /**
     * 其他位置：markTypeThreeSent
     *
     * @param sessionId
     * @param position
     */
    public void markTypeThreeSent(String sessionId, int position) {
        // Each markType…Sent method overwrites show_type with its code and marks the record done,
        // so the next cleanup flush uploads it with that code and removes it.
        putValue(sessionId, position, showTypeKey, typeThree);
        putValue(sessionId, position, sendStatisticsStateKey, sendStateDone);
    }

    /**
     * 其他位置：markTypeSixSent
     *
     * @param sessionId
     * @param position
     */
    public void markTypeSixSent(String sessionId, int position) {
        putValue(sessionId, position, showTypeKey, typeSix);
        putValue(sessionId, position, sendStatisticsStateKey, sendStateDone);
    }

    /**
     * 其他位置：markTypeFiveSent
     *
     * @param sessionId
     * @param position
     */
    public void markTypeFiveSent(String sessionId, int position) {
        putValue(sessionId, position, showTypeKey, typeFive);
        putValue(sessionId, position, sendStatisticsStateKey, sendStateDone);
    }

    /**
     * 其他位置：markTypeEightSent
     *
     * @param sessionId
     * @param position
     */
    public void markTypeEightSent(String sessionId, int position) {
        putValue(sessionId, position, showTypeKey, typeEight);
        putValue(sessionId, position, sendStatisticsStateKey, sendStateDone);
    }

    /**
     * 其他位置：markTypeElevenSent
     *
     * @param sessionId
     * @param position
     */
    public void markTypeElevenSent(String sessionId, int position) {
        putValue(sessionId, position, showTypeKey, typeEleven);
        putValue(sessionId, position, sendStatisticsStateKey, sendStateDone);
    }


    /**
     * 后台位置：setRequestBgEndTime
     *
     * @param sessionId
     * @param endTime
     */
    public void setRequestBgEndTime(String sessionId, long endTime) {
        // Stores the background ad-request end time. reportBgStat subtracts the start time saved
        // by startBgRequest, for example 1350 minus 1000 gives ad_request_duration 350.
        MJLogger.print("zdxadshow", "   setRequestBgEndTime  uniqueId-> " + sessionId);
        putBgValue(sessionId, adRequestDurationEndKey, String.valueOf(endTime));
    }
    /**
     * 其他位置：markStatDone
     * @param sessionId
     * @param position
     */
    public void markStatDone(String sessionId, int position) {
        // Same effect as markStatSent: only send_statistics_state becomes done.
        putValue(sessionId, position, sendStatisticsStateKey, sendStateDone);
    }

    /**
     * 在线程池中上报并清理已发送的统计
     *
     * @param position
     */
    public synchronized void flushStatsAsync(final int position) {
        // The lock is held only while the task is handed to the pool. The flush itself runs later
        // on a pool thread and takes the lock again inside flushStats, always with cleanup
        // enabled.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                AdStatistics.this.flushStats(position, true);
            }
        });
    }

    /**
     * 其他位置：flushStats
     *
     * @param position
     * @param cleanup  需要清理已发送的Map
     */
    public synchronized void flushStats(int position, boolean cleanup) {
        // Walks every session of one position and uploads one JSON object per session that passes
        // the city rule. Pending records older than 5.5 seconds and, when cleanup is set, done
        // records are removed in the same pass. Each upload includes the record's own fields, the
        // computed durations and the carrier.
        try {
            // An unknown position, or one with no sessions, sends nothing.
            if (statMap != null && statMap.containsKey(position)) {
                Map<String, Map<String, String>> positionMap = statMap.get(position);
                if (positionMap != null && !positionMap.isEmpty()) {
                    //第一层, 遍历session Array
                    Iterator<Map.Entry<String, Map<String, String>>> it = positionMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Map<String, String>> entry = it.next();
                        if (entry != null && !TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                            String sessionId = entry.getKey();
                            Map<String, String> sessionMap = entry.getValue();
                            if (sessionMap != null && !sessionMap.isEmpty()) {
                                long adRequestDurationStart = 0L;
                                long adRequestDurationEnd = 0L;
                                long imgRequestDurationStart = 0L;
                                long imgRequestDurationEnd = 0L;
                                long thirdRequestDurationStart = 0L;
                                long thirdRequestDurationEnd = 0L;
                                String cityId = sessionMap.get(cityIdKey);
                                // The current city is read again for each session, so it reflects
                                // the area at the time of the flush and not at the start.
                                boolean needCheck = needsCityCheck(position);
                                //需要判断城市的位置，只上报当前城市的数据
                                if (needCheck&& !TextUtils.isEmpty(cityId) && cityId.equals(String.valueOf(getCityId()))||(!needCheck)) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put(uniqueIdKey, sessionId);
                                    } catch (JSONException e) {
                                        MJLogger.e("AdStatistics", e);
                                    }
                                    //第二层，遍历一组统计数据

                                    Iterator<Map.Entry<String, String>> itEntry = sessionMap.entrySet().iterator();
                                    while (itEntry.hasNext()) {
                                        Map.Entry field = itEntry.next();
                                        if (field != null) {
                                            MJLogger.debug("AdStatistics", "sea--AdStatistics--common--key= " + (String) field.getKey() + " and value= " + (String) field.getValue());
                                            // Empty keys or values and the send state are left out
                                            // of the JSON. The six start/end timestamps are only
                                            // read here and turned into durations below, so their
                                            // raw values are never uploaded.
                                            if (!TextUtils.isEmpty((String) field.getKey()) && !TextUtils.isEmpty((String) field.getValue()) && !((String) field.getKey()).equals(sendStatisticsStateKey)) {
                                                if ((((String) field.getKey()).equals(adRequestDurationStartKey))) {
                                                    // An unparseable timestamp becomes 0, which later
                                                    // suppresses the matching duration.
                                                    adRequestDurationStart = toLongSafe((String) field.getValue());
                                                } else if ((((String) field.getKey()).equals(adRequestDurationEndKey))) {
                                                    adRequestDurationEnd = toLongSafe((String) field.getValue());
                                                } else if ((((String) field.getKey()).equals(imgRequestDurationStartKey))) {
                                                    imgRequestDurationStart = toLongSafe((String) field.getValue());
                                                } else if ((((String) field.getKey()).equals(imgRequestDurationEndKey))) {
                                                    imgRequestDurationEnd = toLongSafe((String) field.getValue());
                                                } else if ((((String) field.getKey()).equals(thirdRequestDurationStartKey))) {
                                                    thirdRequestDurationStart = toLongSafe((String) field.getValue());
                                                } else if ((((String) field.getKey()).equals(thirdRequestDurationEndKey))) {
                                                    thirdRequestDurationEnd = toLongSafe((String) field.getValue());
                                                } else {
                                                    try {
                                                        // Position, show type, show state, the become-active
                                                        // flag and the city id go out as JSON numbers; a
                                                        // non-numeric value becomes 0. Other fields, such as
                                                        // ad_id and error_msg, go out as strings.
                                                        if (isIntKey((String) field.getKey())) {
                                                            jsonObject.put((String) field.getKey(), toIntSafe((String) field.getValue()));
                                                        } else {
                                                            jsonObject.put((String) field.getKey(), field.getValue());
                                                        }
                                                    } catch (JSONException e) {
                                                        MJLogger.e("AdStatistics", e);
                                                    }
                                                }

                                            }
                                        }
                                    }

                                    // A duration is only written when both ends are positive. For
                                    // example, start 1000 and end 1350 give ad_request_duration
                                    // 350, and a missing end leaves the field out.
                                    if (adRequestDurationEnd > 0L && adRequestDurationStart > 0L) {
                                        try {
                                            jsonObject.put(adRequestDurationKey, adRequestDurationEnd - adRequestDurationStart);
                                        } catch (JSONException e) {
                                            MJLogger.e("AdStatistics", e);
                                        }
                                    }
                                    if (imgRequestDurationEnd > 0L && imgRequestDurationStart > 0L) {
                                        try {
                                            jsonObject.put(imgRequestDurationKey, imgRequestDurationEnd - imgRequestDurationStart);
                                        } catch (JSONException e) {
                                            MJLogger.e("AdStatistics", e);
                                        }
                                    }
                                    if (thirdRequestDurationEnd > 0L && thirdRequestDurationStart > 0L) {
                                        try {
                                            jsonObject.put(thirdRequestDurationKey, thirdRequestDurationEnd - thirdRequestDurationStart);
                                        } catch (JSONException e) {
                                            MJLogger.e("AdStatistics", e);
                                        }
                                    }
                                    //第三层, 判断是否已发送
                                    String sendState = sessionMap.get(sendStatisticsStateKey);
                                    // Done records are removed only when cleanup is true. With
                                    // cleanup false they stay in the map and are uploaded again on
                                    // the next flush.
                                    if (!TextUtils.isEmpty(sendState) && sendState.equals(sendStateDone)) {
                                        //清理已发送
                                        if (cleanup) {
                                            it.remove();
                                        }
                                    } else {
                                        // A pending record whose ad request started more than 5500
                                        // ms ago is removed. For example, a start of 10000 and a
                                        // current time of 16000 gives 6000 and the record is
                                        // removed. A record with no start time has start 0, so its
                                        // difference always exceeds the limit.
                                        long AD_REQ_TIME = 5500;
                                        //未发送但已超时的也清理
                                        if (System.currentTimeMillis() - adRequestDurationStart > AD_REQ_TIME) {
                                            it.remove();
                                        }
                                    }
                                    // Whether or not the record was just removed, this session's
                                    // JSON is still completed and uploaded in this pass.
                                    try {
                                        //加上运营商信息
                                        jsonObject.put("carrier", getCarrierType().getNumber());
                                    } catch (JSONException e) {
                                        MJLogger.e("AdStatistics", e);
                                    }
                                    MJLogger.debug("AdStatistics", "sea--AdStatistics--common--jsonObject:" + jsonObject.toString()
                                            + "--adPosition:" + AdCommonInterface.AdPosition.valueOf(position));
                                    // Each qualifying session becomes its own statistics request.
                                    // Nothing in this method waits for or checks the request's
                                    // result.
                                    MojiAdStatisticsRequest statisticsRequest = new MojiAdStatisticsRequest(jsonObject);
                                    statisticsRequest.execute();
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the rest of this position's loop and is only logged. Sessions
            // not yet visited stay in the map for the next flush.
            MJLogger.e("AdStatisticsRequest", e);
        }


    }
    /**
     * Positions whose records are uploaded only while the current city equals the one stored at
     * request start. Positions outside this list are uploaded regardless of city.
     */
    private boolean needsCityCheck(int position){
        return position == 307
                || position == 306
                || position == 302
                || position == 303
                || position == 304
                || position == 207
                || position == 208
                || position == 203
                || position == 204
                || position == 205
                || position == 4007
                || position == 207
                || position == 102
                ;
    }

    /**
     * Position 1 is the splash slot used by every putSplashValue, hasSplashEntry and
     * getSplashState call.
     */
    private void addSplashEntry(String sessionId) {
        addStatEntry(sessionId, 1);

    }

    /**
     * Position 101 is the background slot used by putBgValue, hasBgEntry and reportBgStat.
     */
    private void addBgEntry(String sessionId) {

        addStatEntry(sessionId, 101);

    }

    /**
     * Creates the position map on first use and puts an empty record under the session id. An
     * existing record with the same id is replaced and its values are lost. An empty or null
     * session id is ignored.
     */
    private void addStatEntry(String sessionId, int position) {
        try {
            MJLogger.debug("AdStatistics","sea--splash--statistics--addStatValue");
            if (!TextUtils.isEmpty(sessionId) && statMap != null) {
                Map<String, Map<String, String>> positionMap = statMap.get(position);
                if (positionMap == null) {
                    positionMap = new HashMap<>();
                    positionMap.put(sessionId, new HashMap<String, String>());
                    statMap.put(position, positionMap);
                } else {
                    Map<String, String> value = new HashMap<String, String>();
                    positionMap.put(sessionId, value);
                }

            }
        } catch (Exception e) {
            MJLogger.e("AdStatistics", e);
        }
    }

    /**
     * Writes to the position 101 record. putValue already catches its own errors, so this catch
     * only adds a second layer.
     */
    private void putBgValue(String sessionId, String key, String value) {
        try {
            putValue(sessionId, 101, key, value);
        } catch (Exception e) {
            MJLogger.e("AdStatistics", e);
        }
    }

    /**
     * Writes to the position 1 record. Like putBgValue, it is silent when the record does not
     * exist.
     */
    private void putSplashValue(String sessionId, String key, String value) {
        try {
            putValue(sessionId, 1, key, value);
        } catch (Exception e) {
            MJLogger.e("AdStatistics", e);
        }
    }

    /**
     * Writes only into a record that already exists. A missing position or session, or an empty
     * session id or key, makes the call a silent no-op, so setters never create records. A null
     * value is stored as given, and report methods later skip it as empty.
     */
    private void putValue(String sessionId, int position, String key, String value) {
        try {
            if (statMap != null && !TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(key)) {
                if (statMap.containsKey(position)) {
                    Map<String, Map<String, String>> SessionArrayMap = statMap.get(position);
                    if (SessionArrayMap != null && SessionArrayMap.containsKey(sessionId)) {
                        Map<String, String> sessionMap = SessionArrayMap.get(sessionId);
                        if (sessionMap != null) {
                            sessionMap.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("AdStatistics", e);
        }
    }

    /**
     * True only while an open background record exists for the session. It turns false once
     * reportBgStat removes the record.
     */
    private boolean hasBgEntry(String sessionId) {
        try {
            return hasEntry(sessionId, 101);
        } catch (Exception e) {
            MJLogger.e("AdStatistics", e);
        }
        return false;
    }

    private boolean hasSplashEntry(String sessionId) {
        try {
            return hasEntry(sessionId, 1);
        } catch (Exception e) {
            MJLogger.e("AdStatistics", e);
        }
        return false;
    }

    /**
     * Tests only whether the record exists. An open record with no values yet still counts.
     */
    private boolean hasEntry(String sessionId, int position) {
        try {
            if (statMap != null && !TextUtils.isEmpty(sessionId)) {
                if (statMap.containsKey(position)) {
                    Map<String, Map<String, String>> SessionArrayMap = statMap.get(position);
                    if (SessionArrayMap != null && SessionArrayMap.containsKey(sessionId)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("AdStatistics", e);
        }
        return false;
    }

    /**
     * Returns "" instead of null when anything along the path is missing. Because of this, callers
     * can call equals on the result without a null check.
     */
    private String getValue(String sessionId, int position, String key) {
        try {
            if (statMap != null && !TextUtils.isEmpty(sessionId)) {
                if (statMap.containsKey(position)) {
                    Map<String, Map<String, String>> SessionArrayMap = statMap.get(position);
                    if (SessionArrayMap != null && SessionArrayMap.containsKey(sessionId)) {
                        Map<String, String> sessionMap = SessionArrayMap.get(sessionId);
                        if (sessionMap != null && sessionMap.containsKey(key)) {
                            return sessionMap.get(key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("AdStatistics", e);
        }
        return "";
    }

    /**
     * Yields "0" or "1" while the splash record is open and "" once it was never opened or has
     * been reported and removed. The splash methods act on neither branch in the "" case.
     */
    private String getSplashState(String sessionId) {
        return getValue(sessionId, 1, appStartOverKey);
    }

    /**
     * Lists the fields uploaded as JSON numbers. All other stored fields are uploaded as strings.
     */
    private boolean isIntKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (key.equals(positionKey)
                    || key.equals(showStateKey)
                    || key.equals(showTypeKey)
                    || key.equals(splashBecomeActiveRequestKey)
                    || key.equals(cityIdKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Falls back to 0 on a non-numeric value. For example, "abc" is logged and becomes 0, while
     * "10" becomes 10.
     */
    private int toIntSafe(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            MJLogger.e("AdStatistics", e);
        }
        return result;
    }

    /**
     * Same fallback for timestamps: a bad value becomes 0 and so disables the duration that
     * depends on it.
     */
    private long toLongSafe(String str) {
        long result = 0L;
        try {
            result = Long.parseLong(str);
        } catch (NumberFormatException e) {
            MJLogger.e("AdStatistics", e);
        }
        return result;

    }

    /**
     * Removes the key from the record while parsing it, so the report loop that follows no longer
     * sees the raw timestamp and does not upload it. A missing or empty value gives 0.
     */
    private long removeLongValue(Map<String, String> map, String key) {
        long result = 0L;
        String value = map.remove(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException e) {
                MJLogger.e("AdStatistics", e);
            }
        }
        return result;
    }

    /**
     * -1 stands for no current area. Both the value stored at request start and the comparison in
     * flushStats use this same fallback, so two missing areas count as the same city.
     */
    private int getCityId() {
        AreaInfo area = MJAreaManager.getCurrentArea();
        if (null == area) {
            return -1;
        } else {
            return area.cityId;
        }
    }

    /**
     * Starts from CARRIER_OTHERS and keeps it when the permission is missing, no code matches or
     * the telephony calls throw.
     */
    private AdCommonInterface.CarrierType getCarrierType() {
        AdCommonInterface.CarrierType carrierType = AdCommonInterface.CarrierType.CARRIER_OTHERS;
        if (appContext != null) {
            // Returns before touching TelephonyManager, because reading the subscriber id needs
            // READ_PHONE_STATE.
            if (!EasyPermissions.hasPermissions(appContext, "android.permission.READ_PHONE_STATE")) {
                MJLogger.debug("getProvider", "no permission READ_PHONE_STATE");
                return carrierType;
            }
            try {
                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                String subscriberId = telephonyManager.getSubscriberId();
                // When the subscriber id is empty, the SIM operator code is matched exactly, and
                // only if the SIM is ready. Otherwise the subscriber id is matched by its leading
                // digits against the same fixed codes.
                if (TextUtils.isEmpty(subscriberId)) {
                    //没有IMSI时按SIM卡运营商判断
                    if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
                        String simOperator = telephonyManager.getSimOperator();
                        if (!TextUtils.isEmpty(simOperator)) {
                            if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                                carrierType = AdCommonInterface.CarrierType.CARRIER_MOBILE;
                            } else if (simOperator.equals("46001")) {
                                carrierType = AdCommonInterface.CarrierType.CARRIER_TELECOM;
                            } else if (simOperator.equals("46003")) {
                                carrierType = AdCommonInterface.CarrierType.CARRIER_UNION;
                            }
                        }
                    }
                } else if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002") || subscriberId.startsWith("46007")) {
                    carrierType = AdCommonInterface.CarrierType.CARRIER_MOBILE;
                } else if (subscriberId.startsWith("46001")) {
                    carrierType = AdCommonInterface.CarrierType.CARRIER_TELECOM;
                } else if (subscriberId.startsWith("46003")) {
                    carrierType = AdCommonInterface.CarrierType.CARRIER_UNION;
                }
            } catch (Exception e) {
                MJLogger.e("AdStatistics", e);
            }
        }
        return carrierType;
    }

    /**
     * Works for any position whose record is open; ad_id is uploaded as a string.
     */
    public void setAdId(String sessionId, int position, long id) {
        putValue(sessionId, position, adIdKey, String.valueOf(id));
    }

    /**
     * Called after the record's own fields are copied, so the current city and the carrier replace
     * any same-named values taken from the record.
     */
    private void putCommonFields(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                jsonObject.put("cityid", getCityId());
                jsonObject.put("carrier", getCarrierType().getNumber());
            } catch (JSONException e) {
                MJLogger.e("AdStatistics", e);
            }
        }
    }

    /**
     * Builds and sends the JSON for one background record. The record is removed from the map
     * before the JSON is built, so a second call for the same session sends nothing.
     */
    private synchronized void reportBgStat(String sessionId) {
        try {
            MJLogger.debug("bgstatistic", "bgstatistic:" + System.currentTimeMillis());
            if (!TextUtils.isEmpty(sessionId) && statMap != null && statMap.containsKey(101)) {
                //第一层, 遍历session Array
                Map<String, Map<String, String>> positionMap = statMap.get(101);
                if (positionMap != null && positionMap.containsKey(sessionId)) {
                    // Removing before sending means a failure later in this method still loses the
                    // record instead of retrying it.
                    Map<String, String> sessionMap = positionMap.remove(sessionId);
                    if (sessionMap != null) {
                        long adRequestDurationStart = 0L;
                        long adRequestDurationEnd = 0L;
                        long imgRequestDurationStart = 0L;
                        long imgRequestDurationEnd = 0L;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put(uniqueIdKey, sessionId);
                        } catch (JSONException e) {
                            MJLogger.e("AdStatistics", e);
                        }
                        // The start/end times are pulled out of the record here, which keeps them
                        // out of the field copy below; only the computed durations are uploaded.
                        adRequestDurationStart = removeLongValue(sessionMap, adRequestDurationStartKey);
                        adRequestDurationEnd = removeLongValue(sessionMap, adRequestDurationEndKey);
                        imgRequestDurationStart = removeLongValue(sessionMap, imgRequestDurationStartKey);
                        imgRequestDurationEnd = removeLongValue(sessionMap, imgRequestDurationEndKey);

                        if (adRequestDurationEnd > 0L && adRequestDurationStart > 0) {
                            try {
                                jsonObject.put(adRequestDurationKey, adRequestDurationEnd - adRequestDurationStart);
                            } catch (JSONException e) {
                                MJLogger.e("AdStatistics", e);
                            }
                        }
                        if (imgRequestDurationEnd > 0L && imgRequestDurationStart > 0) {
                            try {
                                jsonObject.put(imgRequestDurationKey, imgRequestDurationEnd - imgRequestDurationStart);
                            } catch (JSONException e) {
                                MJLogger.e("AdStatistics", e);
                            }
                        }
                        Iterator<Map.Entry<String, String>> itEntry = sessionMap.entrySet().iterator();
                        while(itEntry.hasNext()) {
                            Map.Entry field = itEntry.next();
                            if (field != null) {
                                MJLogger.debug("AdStatistics", "key= " + (String)field.getKey() + " and value= " + (String)field.getValue());
                                if (!TextUtils.isEmpty((String) field.getKey()) && !TextUtils.isEmpty((String) field.getValue()) && !((String) field.getKey()).equals(sendStatisticsStateKey)) {
                                    // app_start_over belongs to splash records. It is skipped here
                                    // as well, in case a background record carries it.
                                    if (!((String) field.getKey()).equals(appStartOverKey)) {
                                        try {
                                            if (isIntKey((String) field.getKey())) {
                                                jsonObject.put((String) field.getKey(), toIntSafe((String) field.getValue()));
                                            } else {
                                                jsonObject.put((String) field.getKey(), field.getValue());
                                            }
                                        } catch (JSONException e) {
                                            MJLogger.e("AdStatistics", e);
                                        }
                                    }
                                }
                            }
                        }
                        //上传服务器
                        putCommonFields(jsonObject);
                        MJLogger.print("zdxadshow", "  jsonObject  ->  " + jsonObject.toString());
                        MJLogger.debug("bgstatistic", "jsonObject:" + jsonObject.toString());
                        MojiAdStatisticsRequest statisticsRequest = new MojiAdStatisticsRequest(jsonObject);
                        statisticsRequest.execute();
                    }

                }
            }
            MJLogger.debug("bgstatistic", "time2:" + System.currentTimeMillis());
        } catch (Exception e) {
            MJLogger.e("bgstatistic", e);
        }
    }

    /**
     * Sends one splash record the same way reportBgStat does, and also uploads
     * third_request_duration from the third-party start and end times. The record is removed
     * first, so every later splash call for this session finds nothing and does nothing.
     */
    public synchronized void reportSplashStat(String sessionId) {
        try {
            MJLogger.debug("AdStatistics","sea--AdStatistics--splash--jsonObject--time1:" + System.currentTimeMillis());
            if (!TextUtils.isEmpty(sessionId) && statMap != null && statMap.containsKey(1)) {
                //第一层, 遍历session Array
                Map<String, Map<String, String>> positionMap = statMap.get(1);
                if (positionMap != null && positionMap.containsKey(sessionId)) {
                    Map<String, String> sessionMap = positionMap.remove(sessionId);
                    if (sessionMap != null) {
                        long adRequestDurationStart = 0L;
                        long adRequestDurationEnd = 0L;
                        long imgRequestDurationStart = 0L;
                        long imgRequestDurationEnd = 0L;
                        long thirdRequestDurationStart = 0L;
                        long thirdRequestDurationEnd = 0L;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put(uniqueIdKey, sessionId);
                        } catch (JSONException e) {
                            MJLogger.e("AdStatistics", e);
                        }
                        adRequestDurationStart = removeLongValue(sessionMap, adRequestDurationStartKey);
                        adRequestDurationEnd = removeLongValue(sessionMap, adRequestDurationEndKey);
                        imgRequestDurationStart = removeLongValue(sessionMap, imgRequestDurationStartKey);
                        imgRequestDurationEnd = removeLongValue(sessionMap, imgRequestDurationEndKey);
                        thirdRequestDurationStart = removeLongValue(sessionMap, thirdRequestDurationStartKey);
                        thirdRequestDurationEnd = removeLongValue(sessionMap, thirdRequestDurationEndKey);
                        if (adRequestDurationEnd > 0L && adRequestDurationStart > 0) {
                            try {
                                jsonObject.put(adRequestDurationKey, adRequestDurationEnd - adRequestDurationStart);
                            } catch (JSONException e) {
                                MJLogger.e("AdStatistics", e);
                            }
                        }
                        if (imgRequestDurationEnd > 0L && imgRequestDurationStart > 0) {
                            try {
                                jsonObject.put(imgRequestDurationKey, imgRequestDurationEnd - imgRequestDurationStart);
                            } catch (JSONException e) {
                                MJLogger.e("AdStatistics", e);
                            }
                        }
                        if (thirdRequestDurationEnd > 0L && thirdRequestDurationStart > 0) {
                            try {
                                jsonObject.put(thirdRequestDurationKey, thirdRequestDurationEnd - thirdRequestDurationStart);
                            } catch (JSONException e) {
                                MJLogger.e("AdStatistics", e);
                            }
                        }
                        Iterator<Map.Entry<String, String>> itEntry = sessionMap.entrySet().iterator();
                        while(itEntry.hasNext()) {
                            Map.Entry field = itEntry.next();
                            if (field != null) {
                                MJLogger.debug("AdStatistics","key= " + (String)field.getKey() + " and value= " + (String)field.getValue());
                                if (!TextUtils.isEmpty((String) field.getKey()) && !TextUtils.isEmpty((String) field.getValue()) && !((String) field.getKey()).equals(sendStatisticsStateKey)) {
                                    if (!((String) field.getKey()).equals(appStartOverKey)) {
                                        try {
                                            if (isIntKey((String) field.getKey())) {
                                                jsonObject.put((String) field.getKey(), toIntSafe((String) field.getValue()));
                                            } else {
                                                jsonObject.put((String) field.getKey(), field.getValue());
                                            }
                                        } catch (JSONException e) {
                                            MJLogger.e("AdStatistics", e);
                                        }
                                    }
                                }
                            }
                        }
                        //上传服务器
                        putCommonFields(jsonObject);
                        MJLogger.debug("AdStatistics", "sea--AdStatistics--splash--jsonObject:" + jsonObject.toString());
                        MojiAdStatisticsRequest statisticsRequest = new MojiAdStatisticsRequest(jsonObject);
                        statisticsRequest.execute();
                    }

                }
            }
            MJLogger.debug("AdStatistics","sea--AdStatistics--splash--jsonObject--time2:" + System.currentTimeMillis());
        } catch (Exception e) {
            MJLogger.e("AdStatisticsRequest", e);
        }
    }

    /**
     * 记录广告图片展示
     */
    public void showSplashAd(String sessionId) {
        // The explicit null check returns before logging. hasSplashEntry would also reject a null
        // id.
        if (sessionId == null) {
            return;
        }
        MJLogger.debug("AdStatistics","sea--splash--statistics--showSplashAd:" + sessionId);
        if (hasSplashEntry(sessionId)) {
            // Show type 1 and shown are sent immediately, without waiting for reportAppOver.
            putSplashValue(sessionId, showTypeKey, typeOne);
            putSplashValue(sessionId, showStateKey, showStateShown);
            reportSplashStat(sessionId);
        }
    }

    /**
     * 记录第三方广告图片展示
     */
    public void showThirdSplashAd(String sessionId) {
        if (sessionId == null) {
            return;
        }
        MJLogger.debug("AdStatistics","sea--splash--statistics--showThirdSplashAd");
        if (hasSplashEntry(sessionId)) {
            // Same as showSplashAd, but with show type 7.
            putSplashValue(sessionId, showTypeKey, typeSeven);
            putSplashValue(sessionId, showStateKey, showStateShown);
            reportSplashStat(sessionId);
        }
    }

    /**
     * 记录第三方广告图片请求结束
     */
    public void markThirdShowImgEnd(String sessionId, int pos, long endTime) {
        // Works for any open position. The image duration is computed later from the start time
        // stored by setImgRequestTypeTen or another image-start call.
        putValue(sessionId, pos, showTypeKey, typeSeven);
        putValue(sessionId, pos, imgRequestDurationEndKey, String.valueOf(endTime));
    }

    /**
     * 记录第三方广告请求失败
     */
    public void reportSplashThirdFail(String sessionId) {
        if (sessionId == null) {
            return;
        }
        String state = getSplashState(sessionId);
        MJLogger.debug("AdStatistics","sea--splash--statistics--requestSplashThirdFail--state:" + state);
        // If the app start is already over ("1"), the failure is final: show type becomes 10 and
        // the record is sent. While the start is still running ("0"), type 9 is only stored and
        // waits for reportAppOver. If the record is gone (""), nothing happens.
        if (state.equals(requestStateDone)) {
            putSplashValue(sessionId, showTypeKey, typeTen);
            reportSplashStat(sessionId);
        } else if (state.equals(requestStateNormal)) {
            putSplashValue(sessionId, showTypeKey, typeNine);
        }
    }

    public void reportSplashThirdFailWithError(String sessionId, String errorMsg) {
        if (sessionId == null) {
            return;
        }
        // The message is stored before the state check. It is uploaded as the string field
        // error_msg, but only if the record is still open.
        putSplashValue(sessionId, errorMsgKey, errorMsg);
        String state = getSplashState(sessionId);
        MJLogger.debug("AdStatistics","sea--splash--statistics--requestSplashThirdFail--state:" + state);
        if (state.equals(requestStateDone)) {
            putSplashValue(sessionId, showTypeKey, typeTen);
            reportSplashStat(sessionId);
        } else if (state.equals(requestStateNormal)) {
            putSplashValue(sessionId, showTypeKey, typeNine);
        }
    }

    /**
     * 闪屏广告位请求失败记录
     */
    public void reportSplashAdRequestFail(String sessionId) {
        String state = getSplashState(sessionId);
        MJLogger.debug("AdStatistics","sea--splash--statistics--requestSplashAdFail--state:" + state + "---sessionId:" + sessionId);
        // After the app start is over, the failure sends the record with show type 3. Before that,
        // type 2 is stored and sent later by reportAppOver.
        if (state.equals(requestStateDone)) {
            putSplashValue(sessionId, showTypeKey, typeThree);
            reportSplashStat(sessionId);
        } else if (state.equals(requestStateNormal)) {
            putSplashValue(sessionId, showTypeKey, typeTwo);
        }
    }

    public void reportSplashAdRequestFailAlt(String sessionId) {
        String state = getSplashState(sessionId);
        MJLogger.debug("AdStatistics","sea--splash--statistics--requestSplashAdFail--state:" + state + "---sessionId:" + sessionId);
        // Same as reportSplashAdRequestFail except that type 6 is stored while the app start is
        // still running.
        if (state.equals(requestStateDone)) {
            putSplashValue(sessionId, showTypeKey, typeThree);
            reportSplashStat(sessionId);
        } else if (state.equals(requestStateNormal)) {
            putSplashValue(sessionId, showTypeKey, typeSix);
        }
    }

    /**
     * 闪屏图片失败记录
     */
    public void reportSplashImgFail(String sessionId) {
        String state = getSplashState(sessionId);
        MJLogger.debug("AdStatistics","sea--splash--statistics--requestSplashImgFail--state:" + state);
        // Sends with type 5 once the app start is over. Before that it stores type 4 and waits.
        if (state.equals(requestStateDone)) {
            putSplashValue(sessionId, showTypeKey, typeFive);
            reportSplashStat(sessionId);
        } else if (state.equals(requestStateNormal)) {
            putSplashValue(sessionId, showTypeKey, typeFour);
        }

    }


    /**
     * 标记app启动结束并上报闪屏统计
     */
    public void reportAppOver(String sessionId) {
        // Marks the start as over and reports at once, so the record is sent with whatever type
        // and state the earlier calls left.
        if (hasSplashEntry(sessionId)) {
            putSplashValue(sessionId, appStartOverKey, requestStateDone);
            MJLogger.debug("AdStatistics", "sea--splash--statistics--appOver--state:");
            reportSplashStat(sessionId);
        } else {
            MJLogger.debug("AdStatistics", "sea--splash--statistics--appOver2--uniqueId:" + sessionId);
        }
    }

    /**
     * 记录闪屏广告位展示
     * 本地闪屏广告
     */
    public void showLocalSplash(String sessionId) {
        if (sessionId == null) {
            return;
        }
        // Marks the record as shown in both states, but only sends it when the app start is
        // already over.
        String state = getSplashState(sessionId);
        MJLogger.debug("AdStatistics","sea--splash--statistics--showLocalSplash--state:" + state);
        if (state.equals(requestStateDone)) {
            putSplashValue(sessionId, showStateKey, showStateShown);
            reportSplashStat(sessionId);
        } else if (state.equals(requestStateNormal)) {
            putSplashValue(sessionId, showStateKey, showStateShown);
        }
    }

    /**
     * 记录闪屏广告id
     */
    public void setSplashAdId(String sessionId, long id) {
        MJLogger.debug("AdStatistics", "sea--splash--statistics--setSplashAdId");
        // Silent when the splash record is not open, since putSplashValue writes only to existing
        // records.
        putSplashValue(sessionId, adIdKey, String.valueOf(id));
    }

    /**
     * 记录开始请求广告图片
     */
    public void startRequestSplashImg(String sessionId, long startTime) {
        MJLogger.debug("AdStatistics","sea--splash--statistics--startRequestSplashImg");
        putSplashValue(sessionId, imgRequestDurationStartKey, String.valueOf(startTime));
        // Type 5 stays until endRequestSplashImg sets 1 while the start is running, so a record
        // reported between the two calls carries type 5.
        putSplashValue(sessionId, showTypeKey, typeFive);
    }

    /**
     * 记录开始请求第三方广告
     */
    public void startRequestThirdSplash(String sessionId, long startTime) {
        MJLogger.debug("AdStatistics","sea--splash--statistics--startRequestThirdSplash");
        putSplashValue(sessionId, thirdRequestDurationStartKey, String.valueOf(startTime));
        // Type 9 stays until a third-party show or failure overwrites it.
        putSplashValue(sessionId, showTypeKey, typeNine);
    }

    /**
     * 记录开始请求第三方广告
     */
    public void startThirdRequest(String sessionId, int pos, long startTime) {
        // Any open position can use this. flushStats reports the third duration from these
        // start/end times.
        putValue(sessionId, pos, showTypeKey, typeNine);
        putValue(sessionId, pos, thirdRequestDurationStartKey, String.valueOf(startTime));
    }

    /**
     * 记录结束请求第三方广告
     */
    public void endThirdRequest(String sessionId, int pos, long endTime) {
        // Type 10 together with the third end time. For example, start 700 and end 950 give
        // third_request_duration 250 on the next flush.
        putValue(sessionId, pos, showTypeKey, typeTen);
        putValue(sessionId, pos, thirdRequestDurationEndKey, String.valueOf(endTime));
    }

    /**
     * 记录开始请求广告图片，show_type为10
     */
    public void setImgRequestTypeTen(String sessionId, int pos, long startTime) {
        // Stores the image start time with type 10, which markThirdShowImgEnd later replaces with
        // 7.
        putValue(sessionId, pos, showTypeKey, typeTen);
        putValue(sessionId, pos, imgRequestDurationStartKey, String.valueOf(startTime));
    }

    /**
     * 记录开始闪屏广告位请求
     */
    public void startSplashRequest(String sessionId, int pos, long startTime, boolean becomeActive) {
        // Only position 1 opens a splash record, and any other pos is ignored. A repeated session
        // id resets the record.
        if (pos == 1) {
            addSplashEntry(sessionId);
            putSplashValue(sessionId, positionKey, String.valueOf(pos));
            putSplashValue(sessionId, adRequestDurationStartKey, String.valueOf(startTime));
            putSplashValue(sessionId, appStartOverKey, requestStateNormal);
            //默认为不展示
            putSplashValue(sessionId, showStateKey, showStateHidden);
            // Defaults to type 3, hidden and start not over, until later events overwrite them.
            putSplashValue(sessionId, showTypeKey, typeThree);
            putSplashValue(sessionId, splashBecomeActiveRequestKey, becomeActive ? becomeActiveTrue : becomeActiveFalse);
        }
    }

    /**
     * 记录结束请求闪屏广告图片
     */
    public void endRequestSplashImg(String sessionId, long endTime) {
        String state = getSplashState(sessionId);
        MJLogger.debug("AdStatistics","sea--splash--statistics--endRequestSplashImg--state:" + state);
        // After the start is over, the image end is final: type 5 is stored and the record is
        // sent. Before that, type 1 and the end time wait for reportAppOver.
        if (state.equals(requestStateDone)) {
            putSplashValue(sessionId, imgRequestDurationEndKey, String.valueOf(endTime));
            putSplashValue(sessionId, showTypeKey, typeFive);
            reportSplashStat(sessionId);
        } else if (state.equals(requestStateNormal)) {
            putSplashValue(sessionId, showTypeKey, typeOne);
            putSplashValue(sessionId, imgRequestDurationEndKey, String.valueOf(endTime));
        }
    }

    /**
     * 闪屏广告位请求结束
     */
    public void endRequestSplashAd(String sessionId, long endTime) {
        String state = getSplashState(sessionId);
        MJLogger.debug("AdStatistics","sea--splash--statistics--endRequestSplashAd--state:" + state);
        // After the start is over, the ad end time is stored and the record is sent with type 3.
        // Before that, type 2 and the end time are stored for later.
        if (state.equals(requestStateDone)) {
            putSplashValue(sessionId, adRequestDurationEndKey, String.valueOf(endTime));
            putSplashValue(sessionId, showTypeKey, typeThree);
            reportSplashStat(sessionId);
        } else if (state.equals(requestStateNormal)) {
            putSplashValue(sessionId, showTypeKey, typeTwo);
            putSplashValue(sessionId, adRequestDurationEndKey, String.valueOf(endTime));
        }
    }

    public void reportNoSplashAdState(String sessionId) {
        MJLogger.debug("AdStatistics","sea--splash--statistics--noSplashAd");
        String state = getSplashState(sessionId);
        // Sends type 3 if the start is over. Otherwise it stores type 1 and hidden and waits,
        // unlike reportNoSplashAd, which sends right away.
        if (state.equals(requestStateDone)) {
            putSplashValue(sessionId, showTypeKey, typeThree);
            reportSplashStat(sessionId);
        } else if (state.equals(requestStateNormal)) {
            putSplashValue(sessionId, showTypeKey, typeOne);
            putSplashValue(sessionId, showStateKey, showStateHidden);
        }
    }

    public void reportNoSplashAd(String sessionId) {
        if (sessionId == null) {
            return;
        }
        MJLogger.debug("AdStatistics","sea--splash--statistics--noSplashAd");
        // Sends at once with type 1 and hidden, whatever the app start state.
        if (hasSplashEntry(sessionId)) {
            putSplashValue(sessionId, showTypeKey, typeOne);
            putSplashValue(sessionId, showStateKey, showStateHidden);
            reportSplashStat(sessionId);
        }
    }

    public void reportNoShowSplashAd(String sessionId) {
        if (sessionId == null) {
            return;
        }
        MJLogger.debug("AdStatistics","sea--splash--statistics--noShowSplashAd");
        // Sends at once with type 11 and hidden.
        if (hasSplashEntry(sessionId)) {
            putSplashValue(sessionId, showStateKey, showStateHidden);
            putSplashValue(sessionId, showTypeKey, typeEleven);
            reportSplashStat(sessionId);
        }
    }

    /*
     * The names the callers use for the records above; each hands on to the record it names.
     */

    /** Show type of a background ad whose material failed. */
    public String endTypeFailed = typeThree;

    /**
     * Marks the background record done and sends it immediately, then removes it.
     */
    public void endRecord(String sessionId) {
        sendBgStat(sessionId);
    }

    /**
     * Changes only the stored type and state. Nothing is sent until endRecord or another reporting
     * call.
     */
    public void setEndType(String sessionId, String showType) {
        setBgShowType(sessionId, showType);
    }

    /**
     * The flush runs on a pool thread with cleanup enabled.
     */
    public void flushPositionAsync(int position) {
        flushStatsAsync(position);
    }

    /** An ad of a feed screen was on screen: every open session of the position counts as shown. */
    public void recordScreenShow(int position, boolean shown) {
        // statMap.get on an unknown position returns null, and then only the flush below runs.
        Map<String, Map<String, String>> sessions = statMap.get(position);
        if (shown && sessions != null) {
            // Iterates over a copy of the session ids. putValue only changes values inside
            // existing records and adds no sessions.
            for (String sessionId : new ArrayList<>(sessions.keySet())) {
                // Only show_state changes. Send states stay as they are, so pending records are
                // still subject to the 5500 ms rule during the flush.
                putValue(sessionId, position, showStateKey, showStateShown);
            }
        }
        // The flush runs even when shown is false, so records are uploaded and cleaned with their
        // current state.
        flushStatsAsync(position);
    }

    public void setShownAndSent(String sessionId, int position) {
        // Marks the record shown and done, so the next cleanup flush uploads it and then removes
        // it.
        markShownAndSent(sessionId, position);
    }

    public void setShownAndSentAlt(String sessionId, int position) {
        // Makes the same change as setShownAndSent.
        markShownAndDone(sessionId, position);
    }

    public void onPositionShow(String sessionId, int position) {
        // Makes the same change as setShownAndSent.
        markShownAndSent(sessionId, position);
    }

    public void onThirdSdkPositionShow(String sessionId, int position) {
        // Makes the same change as setShownAndSent.
        markShownAndDone(sessionId, position);
    }

    public void setShowTypeThree(String sessionId, int position) {
        // Type 3 and done, uploaded and removed by the next cleanup flush.
        markTypeThreeSent(sessionId, position);
    }

    public void setShowTypeFive(String sessionId, int position) {
        // Type 5 and done.
        markTypeFiveSent(sessionId, position);
    }

    public void setShowTypeSix(String sessionId, int position) {
        // Type 6 and done.
        markTypeSixSent(sessionId, position);
    }

    public void setShowTypeEight(String sessionId, int position) {
        // Type 8 and done.
        markTypeEightSent(sessionId, position);
    }

    public void setShowTypeEleven(String sessionId, int position) {
        // Type 11 and done.
        markTypeElevenSent(sessionId, position);
    }

    public void selfAdShowStart(String sessionId, int position, long startTime) {
        // Stores the image start time with type 4 until the success call sets 1.
        startImgRequest(sessionId, position, startTime);
    }

    public void selfAdShowSuccess(String sessionId, int position, long endTime) {
        // Stores the image end time and type 1. The duration is computed at flush time.
        endImgRequest(sessionId, position, endTime);
    }

    public void selfAdShowFailed(String sessionId, int position) {
        // Type 5 and done. Any image start time already stored is ignored at flush unless an end
        // time also exists.
        markTypeFiveSent(sessionId, position);
    }

    public void recordSelfImageStart(String sessionId, int position, long startTime) {
        // Same recording as selfAdShowStart.
        startImgRequest(sessionId, position, startTime);
    }

    public void recordSelfImageSuccess(String sessionId, int position, long endTime) {
        // Same recording as selfAdShowSuccess.
        endImgRequest(sessionId, position, endTime);
    }

    public void recordSelfImageFail(String sessionId, int position) {
        // Same recording as selfAdShowFailed.
        markTypeFiveSent(sessionId, position);
    }

    public void recordIconRequestStart(String sessionId, int position, long startTime) {
        // Icon timings share the image start key, so an icon and an image in the same record
        // overwrite each other.
        startImgRequest(sessionId, position, startTime);
    }

    public void recordIconRequestEnd(String sessionId, int position, long endTime) {
        // Icon end time also goes to the image end key.
        endImgRequest(sessionId, position, endTime);
    }

    public void recordIconLoadFailed(String sessionId, int position) {
        // Type 5 and done.
        markTypeFiveSent(sessionId, position);
    }

    public void thirdSdkAdShowStart(String sessionId, int position, long startTime) {
        // Third-party timing uses type 9 until success sets 10.
        startThirdRequest(sessionId, position, startTime);
    }

    public void thirdSdkAdShowSuccess(String sessionId, int position, long endTime) {
        // Stores the third-party end time with type 10.
        endThirdRequest(sessionId, position, endTime);
    }

    public void thirdSdkAdShowFailed(String sessionId, int position) {
        // Type 8 and done.
        markTypeEightSent(sessionId, position);
    }

    public void recordThirdSdkImageStart(String sessionId, int position, long startTime) {
        // Image start time with type 10, replaced by 7 on success.
        setImgRequestTypeTen(sessionId, position, startTime);
    }

    public void recordThirdSdkImageSuccess(String sessionId, int position, long endTime) {
        // Image end time with type 7.
        markThirdShowImgEnd(sessionId, position, endTime);
    }

    public void recordThirdSdkImageFail(String sessionId, int position) {
        // Type 8 and done.
        markTypeEightSent(sessionId, position);
    }

    public void recordThirdIconRequestStart(String sessionId, int position, long startTime) {
        // Same recording as recordThirdSdkImageStart.
        setImgRequestTypeTen(sessionId, position, startTime);
    }

    public void recordThirdIconRequestEnd(String sessionId, int position, long endTime) {
        // Same recording as recordThirdSdkImageSuccess.
        markThirdShowImgEnd(sessionId, position, endTime);
    }

    public void recordThirdIconLoadFailed(String sessionId, int position) {
        // Type 8 and done.
        markTypeEightSent(sessionId, position);
    }

    public void onMojiAdShow(String sessionId) {
        // Sends the splash record at once as shown with type 1.
        showSplashAd(sessionId);
    }

    public void onThirdAdShow(String sessionId) {
        // Sends the splash record at once as shown with type 7.
        showThirdSplashAd(sessionId);
    }

    public void onLocalAdShow(String sessionId) {
        // Marks the record shown and sends it only if the app start is already over.
        showLocalSplash(sessionId);
    }

    public void onNoAdData(String sessionId) {
        // Sends at once as hidden with type 1.
        reportNoSplashAd(sessionId);
    }

    public void onNoSplashView(String sessionId) {
        // Sends at once as hidden with type 11.
        reportNoShowSplashAd(sessionId);
    }

    public void onSplashEnd(String sessionId) {
        // Ends the splash record. Every later splash call for this session becomes a no-op.
        reportAppOver(sessionId);
    }

    public void onThirdAdLoadFailed(String sessionId) {
        // Stores type 9 while the start is running, or sends with type 10 once it is over.
        reportSplashThirdFail(sessionId);
    }

    public void onThirdAdLoadFailedWithCode(String sessionId, String errorCode) {
        // The error code is uploaded as the string error_msg.
        reportSplashThirdFailWithError(sessionId, errorCode);
    }

    public void setThirdSplashFailReason(String sessionId, String reason) {
        // Makes the same call as onThirdAdLoadFailedWithCode, with the reason as error_msg.
        reportSplashThirdFailWithError(sessionId, reason);
    }

    public void recordThirdRequestStart(String sessionId, long startTime) {
        // Stores the third-party start time with type 9.
        startRequestThirdSplash(sessionId, startTime);
    }

    public void recordImageLoadStart(String sessionId, long startTime) {
        // Stores the image start time with type 5.
        startRequestSplashImg(sessionId, startTime);
    }

    public void recordImageLoadEnd(String sessionId, long endTime) {
        // What this does depends on the app start state, as in endRequestSplashImg.
        endRequestSplashImg(sessionId, endTime);
    }

    public void recordImageLoadFailed(String sessionId) {
        // Stores type 4 while the start is running, or sends with type 5 once it is over.
        reportSplashImgFail(sessionId);
    }

    /** The own splash is valid and about to show. */
    public void recordSplashValid(String sessionId) {
        // Changes only show_state. The type set earlier stays in place and nothing is sent.
        putSplashValue(sessionId, showStateKey, showStateShown);
    }

    public void recordSplashInvalid(String sessionId) {
        // Sends type 3 once the start is over. Otherwise it stores type 1 and hidden, to be sent
        // by reportAppOver.
        reportNoSplashAdState(sessionId);
    }
}
