/*
 * Settings-screen update flow, started by a user check rather than shown automatically.
 * dispatchUpgradeEvent compares version codes and posts one of two Bus events. A
 * SettingUpdateDialogEvent carries this center, so its receiver can call showUpgradeDialog. A new
 * SettingNoUpgradeEvent carries the no-update dialog logic. Unlike the home flow, it does not
 * check is_show, Wi-Fi or the five-day windows, and showing its dialog records nothing in
 * UpdatePreferce.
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

public class UpgradeBetaInSettingCenter extends UpgradeBaseCenter {
    public UpgradeBetaInSettingCenter(UpdateInfoResp updateInfo) {
        super(updateInfo);
    }

    /**
     * Uses >=, so an equal remote code counts as newer and the update dialog is posted even when
     * the versions match. Example: local 120 and remote 120 return true.
     */
    public boolean isRemoteVersionNewer() {
        long localVersion = DeviceTool.getVersionCode();
        long remoteVersion = updateInfo.code;
        boolean isNewer = remoteVersion >= localVersion;
        JSONObject jsonObject = EventParams.getProperty(localVersion, remoteVersion);
        EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_BETA_VERSION_CHECK, isNewer ? "1" : "0", jsonObject);
        return isNewer;
    }

    /**
     * Installs only a file already checked by showUpgradeDialog; otherwise it downloads, and
     * downloadApk verifies the file before installing it.
     */
    public void installOrDownload(boolean isInstall, File apkFile) {
        if (isInstall) {
            //安装
            installApk(apkFile);
        } else {
            //下载
            downloadApk(apkFile, updateInfo.url);
        }
    }

    public void reportSettingDialogClick(boolean isInstall) {
        EventManager.getInstance().notifyEvent(EVENT_TAG.UPDATE_SET_ALERT_BETA_CLICK, isInstall ? "1" : "0");
    }

    /**
     * 分发事件
     */
    @Override
    public void dispatchUpgradeEvent() {
        boolean isNewer = isRemoteVersionNewer();
        // No throttling applies here, so every check from settings posts an event.
        if (isNewer) {
            // open dialog event
            Bus.getInstance().post(new SettingUpdateDialogEvent(UpgradeBetaInSettingCenter.this));
        } else {
            //No upgrade dialog
            Bus.getInstance().post(new SettingNoUpgradeEvent());
        }
    }

    @Override
    public void reportDialogShown(boolean shown) {
        EventManager.getInstance().notifyEvent(EVENT_TAG.UPDATE_SET_ALERT_BETA_SHOW, shown ? "1" : "0");
    }

    @Override
    public void reportDownloadState(boolean downloaded) {
        EventManager.getInstance().notifyEvent(EVENT_TAG.UPDATE_BETA_DOWNLOAD_STATE, downloaded ? "1" : "0");
    }

    @Override
    public void reportVerifyFailed(boolean isDownloadApk, String expectValue, String actualValue, CheckFailedType failed) {
        JSONObject jsonObject = EventParams.getProperty(failed.name(), expectValue, actualValue, updateInfo.url);
        EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_BETA_APK_VERIFY, isDownloadApk ? "1" : "0", jsonObject);
    }

    @Override
    public void reportInstallState(boolean targetApk) {
        EventManager.getInstance().notifyEvent(EVENT_TAG.UPDATE_BETA_INSTALL_STATE, targetApk ? "1" : "0");
    }

    /**
     * 如果本地没有下载apk，就显示下载弹窗  否则安装弹窗
     *
     * @param context
     */
    @Override
    public void showUpgradeDialog(Activity context) {
        // The file is hashed again at display time; a file that does not match is deleted, and the
        // dialog offers a download.
        File apkFile = getApkFile();
        final boolean downloaded = checkDownloadedApk(updateInfo.file_sign, apkFile);
        String warning;
        if (downloaded) {
            warning = updateInfo.install_desc;
        } else {
            warning = getNoNetworkMessage();
        }
        // The boolean result is ignored and no cancel id is recorded, so this dialog never starts
        // the five-day windows that the home flow checks.
        showUpdateDialog(context, downloaded, updateInfo.title, updateInfo.description, warning, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A positive click is reported as "1" whether it installs or downloads; a negative
                // click is reported as "0".
                installOrDownload(downloaded, apkFile);
                reportSettingDialogClick(true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                reportSettingDialogClick(false);
            }
        });
    }
}
