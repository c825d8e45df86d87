/*
 * Release upgrade flow started from the settings screen. Unlike the home flow, there is no is_show
 * flag and no per-id gate. A newer version posts SettingUpdateDialogEvent, and anything else posts
 * SettingNoUpgradeEvent so the screen can show that no upgrade exists. showUpgradeDialog builds
 * the same install-or-download dialog but records nothing about the prompt. Download, verify and
 * install reports share the release tags with the home flow; only the dialog show and click tags
 * differ.
 */
package com.dradenix.appupdate;

import android.app.Activity;
import android.content.DialogInterface;

import com.dradenix.bus.Bus;
import com.dradenix.http.upt.bean.UpdateInfoResp;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.DeviceTool;

import java.io.File;

import org.json.JSONObject;

public class UpgradeReleaseInSettingCenter extends UpgradeBaseCenter {

    public UpgradeReleaseInSettingCenter(UpdateInfoResp updateInfo) {
        super(updateInfo);
    }

    public boolean isNewerVersion() {
        boolean result;

        long currentCode = DeviceTool.getVersionCode();
        long lastCode = updateInfo.code;
        // Example: an installed code of 120 against a server code of 119 or 120 gives false, which
        // leads to SettingNoUpgradeEvent.
        if (lastCode > currentCode) {
            result = true;
        } else {
            result = false;
        }
        JSONObject p = EventParams.getProperty(currentCode, lastCode);
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.UPDATE_RELEASE_VERSION_CHECK, result ? "1" : "0", p);
        return result;
    }

    public void handleDownloadedApk(boolean fileExist, File file) {
        if (fileExist) {
            installApk(file);
        } else {

            // Same fallback as the home flow: a direct download only when no market is available,
            // otherwise the market.
            if (!isMarketAvailable()) {
                downloadApk(file, updateInfo.url);
            } else {
                openMarket();
            }
        }
    }

    public void reportSettingAlertClick(boolean installNow) {
        EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_SET_ALERT_RELEASE_CLICK, installNow ? "1" : "0");
    }

    @Override
    public void dispatchUpgradeEvent() {
        // Exactly one bus event is posted per dispatch, so the settings screen always gets a
        // reply.
        if (isNewerVersion()) {
            Bus.getInstance().post(new SettingUpdateDialogEvent(this));
        } else {
            Bus.getInstance().post(new SettingNoUpgradeEvent());
        }
    }

    @Override
    public void reportDialogShown(boolean fileIsExist) {
        EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_SET_ALERT_RELEASE_SHOW, fileIsExist ? "1" : "0");
    }

    @Override
    public void reportDownloadState(boolean isSuccess) {
        EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_RELEASE_DOWNLOAD_STATE, isSuccess ? "1" : "0");
    }

    @Override
    public void reportVerifyFailed(boolean fileExist, String correctCheckCode, String fileCheckCode, CheckFailedType failedType) {
        JSONObject p = EventParams.getProperty(failedType.name(), correctCheckCode, fileCheckCode, updateInfo.url);
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.UPDATE_RELEASE_APK_VERIFY, fileExist ? "1" : "0", p);
    }

    @Override
    public void reportInstallState(boolean isSuccess) {
        EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_RELEASE_INSTALL_STATE, isSuccess ? "1" : "0");
    }

    @Override
    public void showUpgradeDialog(Activity activity) {
        final File file = getApkFile();
        final boolean fileExist = checkDownloadedApk(updateInfo.file_sign, file);
        final String alertMsg = fileExist ? updateInfo.install_desc : getNoNetworkMessage();
        // The return value is ignored here, since settings prompts are not rate-gated by update
        // id.
        showUpdateDialog(activity, fileExist, updateInfo.title, updateInfo.description, alertMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleDownloadedApk(fileExist, file);
                // The install or download starts before the click is reported.
                reportSettingAlertClick(true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportSettingAlertClick(false);
            }
        });
    }
}
