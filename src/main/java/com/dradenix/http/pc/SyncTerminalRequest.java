/*
 * Builds the request that syncs this device's push settings to the server. The constructor always
 * sends the client id and terminal type 1, and tries to add the device's standard-time UTC offset
 * in whole hours. The setters add optional switches and city ids and return this, so calls can be
 * chained; setAllOptions runs all of them in one call.
 */
package com.dradenix.http.pc;

import android.text.TextUtils;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.log.MJLogger;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 同步用户推送设置参数
 */
public class SyncTerminalRequest extends PcBaseRequest<MJBaseRespRc> {

    public SyncTerminalRequest() {
        super("push/json/push/sync_terminal");
        // 设置请求参数:设备id、设备类型
        addKeyValue("terminal", new ProcessPrefer().getClientId());
        addKeyValue("terminal_type", 1);
        // 设置client_id的时区信息
        String timezoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        if (!TextUtils.isEmpty(timezoneName)) {
            // Turns "GMT+08:00" into "08" and "GMT-05:00" into "-05"; a name with no digit gives
            // null, and the check below then leaves out the timezone key.
            timezoneName = extractNumber(timezoneName);
            if (!TextUtils.isEmpty(timezoneName)) {
                try {
                    // Leading zeros parse away, so "08" becomes 8 and "-05" becomes -5; a failure
                    // is logged and the request is still built, only without the timezone key.
                    int timeZone = Integer.parseInt(timezoneName);
                    addKeyValue("timezone", timeZone);
                    MJLogger.logInfo("aotuman/clientIdTime:", "" + timeZone);
                } catch (Exception e) {
                    MJLogger.logException("client id timezone error", e);
                }
            }
        }
    }

    /**
     * Returns the first run of one or two ASCII digits, with an optional leading minus, or null. A
     * plus sign is outside the pattern, so positive offsets come back unsigned, and only the hour
     * is kept: "GMT+05:30" gives "05".
     */
    private String extractNumber(String content) {
        Pattern pattern = Pattern.compile("[-]?[0-9]?[0-9]");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    public SyncTerminalRequest setAlertEnabled(String alert_enabled) {
        addKeyValue("alert_enabled", alert_enabled);
        return this;
    }

    /**
     * alert_citytype comes from the stored current area: 1 when that area is location-based, 0
     * when it is not or when no area is stored.
     */
    public SyncTerminalRequest setAlertCityIds(int alert_cityids) {
        AreaInfo mAreaInfo = new ProcessPrefer().getCurrentArea();
        addKeyValue("alert_cityids", alert_cityids);
        if (mAreaInfo != null && mAreaInfo.isLocation) {
            addKeyValue("alert_citytype", 1);
        } else {
            addKeyValue("alert_citytype", 0);
        }
        return this;
    }

    public SyncTerminalRequest setSocialEnabled(String social_enabled) {
        addKeyValue("social_enabled", social_enabled);
        return this;
    }

    public SyncTerminalRequest setNightHarassEnabled(String night_harass_enabled) {
        addKeyValue("night_harass_enabled", night_harass_enabled);
        return this;
    }

    public SyncTerminalRequest setOpeEnabled(String ope_enabled) {
        addKeyValue("ope_enabled", ope_enabled);
        return this;
    }

    public SyncTerminalRequest setSwitchEnabled(String switch_enabled) {
        addKeyValue("switch_enabled", switch_enabled);
        return this;
    }

    public SyncTerminalRequest setSubscribe(String subscribe_enabled, int subscribe_cityids,
                                            int subscribe_ftime, int subscribe_stime) {
        addKeyValue("subscribe_enabled", subscribe_enabled);
        addKeyValue("subscribe_cityids", subscribe_cityids);
        addKeyValue("subscribe_ftime", subscribe_ftime);
        addKeyValue("subscribe_stime", subscribe_stime);
        return this;
    }

    /**
     * The subscription city id passed to setSubscribe is alert_cityids, because this method takes
     * no separate subscription city parameter.
     */
    public SyncTerminalRequest setAllOptions(int alert_cityids, String alert_enabled, String social_enabled, String night_harass_enabled,
                                             String ope_enabled, String subscribe_enabled, String switch_enabled, int subscribe_ftime, int subscribe_stime) {
        setAlertCityIds(alert_cityids);
        setAlertEnabled(alert_enabled);
        setSocialEnabled(social_enabled);
        setNightHarassEnabled(night_harass_enabled);
        setOpeEnabled(ope_enabled);
        setSubscribe(subscribe_enabled, alert_cityids, subscribe_ftime, subscribe_stime);
        setSwitchEnabled(switch_enabled);
        return this;
    }
}
