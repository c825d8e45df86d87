/*
 * Home-screen update flow. dispatchUpgradeEvent posts a HomeUpdateDialogEvent on the Bus only when
 * the server sets is_show to "1" and the remote code is at least the local one. It then applies
 * extra conditions: if a verified APK already exists, the install prompt must pass its five-day
 * check; otherwise the download prompt must pass its own five-day check and Wi-Fi must be
 * connected. The receiver of the event calls showUpgradeDialog, which shows an install or download
 * dialog and starts the matching five-day window once the dialog is shown.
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

public class UpgradeBetaInHomeCenter extends UpgradeBaseCenter {
	public UpgradeBetaInHomeCenter(UpdateInfoResp updateInfo) {
		super(updateInfo);
	}

	/**
	 * Uses >=, so equal codes count as newer. Example: local 120 and remote 120 report "1" and
	 * return true, while remote 119 reports "0". Each call also sends both codes to analytics.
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
	 * The install branch expects apkFile to hold an already verified APK; the download branch
	 * verifies and installs on its own once the download completes.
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

	public void reportHomeDialogClick(boolean isInstall) {
		EventManager.getInstance().notifyEvent(EVENT_TAG.UPDATE_HOME_ALERT_BETA_CLICK, isInstall ? "1" : "0");
	}

	/**
	 * 分发事件
	 */
	@Override
	public void dispatchUpgradeEvent() {
		boolean isNewer = isRemoteVersionNewer();
		// is_show is compared as the string "1", so a null or any other value blocks the dialog.
		if ("1".equals(updateInfo.is_show) && isNewer) {
			File apkFile = getApkFile();
			// This check also deletes an APK whose hash does not match, so a corrupt file leads to
			// the download path.
			if (checkDownloadedApk(updateInfo.file_sign, apkFile)) {
				// open install dialog event
				if (shouldShowInstallDialog(updateInfo.id)) {
					Bus.getInstance().post(new HomeUpdateDialogEvent(UpgradeBetaInHomeCenter.this));
				}
			} else {
				// open update dialog event
				if (shouldShowUpdateDialog(updateInfo.id) && DeviceTool.isWifiConnected()) {
					Bus.getInstance().post(new HomeUpdateDialogEvent(UpgradeBetaInHomeCenter.this));
				}
			}
		}
	}

	@Override
	public void reportDialogShown(boolean shown) {
		EventManager.getInstance().notifyEvent(EVENT_TAG.UPDATE_HOME_ALERT_BETA_SHOW, shown ? "1" : "0");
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
	 * @param context
	 */
	@Override
	public void showUpgradeDialog(Activity context) {
		// The file is checked again when the dialog is about to show, because it can change
		// between dispatch and display.
		File apkFile = getApkFile();
		final boolean downloaded = checkDownloadedApk(updateInfo.file_sign, apkFile);
		String warning;
		if (downloaded) {
			warning = updateInfo.install_desc;
		} else {
			warning = getNoNetworkMessage();
		}
		if(showUpdateDialog(context,downloaded,updateInfo.title,updateInfo.description,warning,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface,int i) {
				// A positive click is reported as "1" whether it installs or downloads; a negative
				// click is reported as "0".
				installOrDownload(downloaded, apkFile);
				reportHomeDialogClick(true);
			}
		},new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface,int i) {
				reportHomeDialogClick(false);
			}
		})){
			// Only a dialog that was actually shown starts its five-day window; the install and
			// download prompts keep separate version ids.
			if(downloaded) {
				recordCancelInstall(updateInfo.id);
			}else{
				recordCancelUpdate(updateInfo.id);
			}
		}
	}
}
