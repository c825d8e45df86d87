/*
 * Checks an update response and, when it is valid and parses, builds one of four upgrade centers
 * and hands control to it through dispatchUpgradeEvent. The center is chosen by two flags: whether
 * the update is gray (beta) or a release, and whether the check came from settings or the home
 * screen. Each stage reports a statistics event: "1" when it passes and "0" when it fails.
 */
package com.dradenix.appupdate;

import com.dradenix.http.upt.bean.UpdateBaseResp;
import com.dradenix.http.upt.bean.UpdateInfoResp;
import com.dradenix.mjweather.library.Digest;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;

import org.json.JSONObject;

public class UpgradeManager {
    /**
     * Response given to the constructor; handleUpdate reads both its parsed update info and its
     * raw signed payload.
     */
    protected UpdateBaseResp baseResp;

    UpgradeManager(UpdateBaseResp resp) {
        baseResp = resp;
    }

    private boolean isGrayUpgrade(UpdateInfoResp updateInfo) {
        // Only the exact string "1" counts as gray; null or any other value takes the release
        // path, and equals on the literal avoids a null dereference.
        return "1".equals(updateInfo.is_gray);
    }

    protected void handleUpdate(boolean fromSetting) {
        if (baseResp.checkValid()) {
            EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_SIGN_VERIFY_STATE, "1");
            UpdateInfoResp mUpdateInfo = baseResp.getUpdateInfo();
            if (mUpdateInfo != null) {
                EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_PARSING_STATE, "1");
                // One of the four branches below always assigns this, so the dispatch call after
                // them never sees null.
                UpgradeBaseCenter upgradeCenter = null;

                if (isGrayUpgrade(mUpdateInfo)) {
                    EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_DATA_TYPE, "1");
                    if (fromSetting) {
                        upgradeCenter = new UpgradeBetaInSettingCenter(mUpdateInfo);
                    } else {
                        upgradeCenter = new UpgradeBetaInHomeCenter(mUpdateInfo);
                    }
                } else {
                    EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_DATA_TYPE, "0");
                    if (fromSetting) {
                        upgradeCenter = new UpgradeReleaseInSettingCenter(mUpdateInfo);
                    } else {
                        upgradeCenter = new UpgradeReleaseInHomeCenter(mUpdateInfo);
                    }
                }
                upgradeCenter.dispatchUpgradeEvent();
            } else {
                EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_PARSING_STATE, "0");
            }
        } else {
            // On a failed check the raw upgrade payload, its Digest.encodeParams form and the
            // received sign are sent together as event properties.
            String json = baseResp.upgrade.toString();
            String encodeStr = Digest.encodeParams(json);
            JSONObject p = EventParams.getProperty(baseResp.sign, json, encodeStr);
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.UPDATE_SIGN_VERIFY_STATE, "0", p);
        }
    }
}
