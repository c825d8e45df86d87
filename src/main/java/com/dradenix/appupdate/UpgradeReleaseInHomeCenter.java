/*
 * Release (non-gray) upgrade flow started from the home screen. dispatchUpgradeEvent posts a
 * HomeUpdateDialogEvent on the bus only when the server sets is_show to "1", the server version
 * code is higher, and the per-id gate for the install or update dialog allows it. Whoever handles
 * that event later calls showUpgradeDialog with an Activity. That method checks the downloaded APK
 * again, shows the dialog, and records the shown prompt by update id. The report methods send
 * download, verify and install outcomes to statistics under the shared release tags.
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

public class UpgradeReleaseInHomeCenter extends UpgradeBaseCenter {

    public UpgradeReleaseInHomeCenter(UpdateInfoResp updateInfo) {
        super(updateInfo);
    }

    public boolean isNewerVersion() {
        boolean result;

        long currentCode = DeviceTool.getVersionCode();
        long lastCode = updateInfo.code;
        // Strictly greater: with an installed code of 120, a server code of 121 gives true and a
        // code of 120 gives false.
        if (lastCode > currentCode) {
            result = true;
        } else {
            result = false;
        }
        // The check is reported every time it runs, whichever result it returns.
        JSONObject p = EventParams.getProperty(currentCode, lastCode);
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.UPDATE_RELEASE_VERSION_CHECK, result ? "1" : "0", p);
        return result;
    }

    public void handleDownloadedApk(boolean fileExist, File file) {
        if (fileExist) {
            installApk(file);
        } else {
            // With no usable local APK, the file is downloaded directly only when no app market is
            // available; otherwise the market is opened.
            if (!isMarketAvailable()) {
                downloadApk(file, updateInfo.url);
            } else {
                openMarket();
            }
        }
    }

    public void reportHomeAlertClick(boolean installNow) {
        EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_HOME_ALERT_RELEASE_CLICK, installNow ? "1" : "0");
    }

    @Override
    public void dispatchUpgradeEvent() {
        // Called first, so the version-check event is reported even when is_show is not "1".
        boolean newerVersion = isNewerVersion();
        if ("1".equals(updateInfo.is_show) && newerVersion) {
            final File file = getApkFile();
            final boolean fileExist = checkDownloadedApk(updateInfo.file_sign, file);
            if (fileExist) {
                // Both branches post the same event; only the gate differs, because an existing
                // file leads to an install prompt rather than an update prompt.
                if (shouldShowInstallDialog(updateInfo.id)) {
                    Bus.getInstance().post(new HomeUpdateDialogEvent(this));
                }
            } else {
                if (shouldShowUpdateDialog(updateInfo.id)) {
                    Bus.getInstance().post(new HomeUpdateDialogEvent(this));
                }
            }
        }
    }

    @Override
    public void reportDialogShown(boolean fileIsExist) {
        EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_HOME_ALERT_RELEASE_SHOW, fileIsExist ? "1" : "0");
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
        // The alert shows the server's install text when a verified APK is present, and the
        // no-network message otherwise.
        final String alertMsg = fileExist ? updateInfo.install_desc : getNoNetworkMessage();
        boolean dialogHasShown = showUpdateDialog(activity, fileExist, updateInfo.title, updateInfo.description, alertMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleDownloadedApk(fileExist, file);
                reportHomeAlertClick(true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportHomeAlertClick(false);
            }
        });
        // The prompt is recorded only when showUpdateDialog reports that it was shown, and under
        // the kind of prompt the dialog offered.
        if (dialogHasShown) {
            if (fileExist) {
                recordCancelInstall(updateInfo.id);
            } else {
                recordCancelUpdate(updateInfo.id);
            }
        }
    }

}
