/*
 * Base class for an update flow built around one UpdateInfoResp. Subclasses decide when a dialog
 * appears and where analytics go, through the abstract dispatch, report and show methods. This
 * class supplies the shared steps: downloading through DownloadNotification, verifying the
 * downloaded APK, installing it, and throttling dialogs per version in UpdatePreferce. On a
 * successful download, a new thread verifies the file. A file that passes is installed and a file
 * that fails is deleted. Each failed check calls reportVerifyFailed with the expected and actual
 * values, and a full pass is reported once with CheckFailedType.SUCCESS.
 */
package com.dradenix.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dradenix.appupdate.callback.DownLoadState;
import com.dradenix.appupdate.notification.DownloadNotification;
import com.dradenix.appupdate.view.AppUpdateDialog;
import com.dradenix.common.MJProperty;
import com.dradenix.http.upt.bean.UpdateInfoResp;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.List;

public abstract class UpgradeBaseCenter {
	protected UpdateInfoResp updateInfo;

	UpgradeBaseCenter(UpdateInfoResp update) {
		updateInfo = update;
	}

	public abstract void dispatchUpgradeEvent();

	public abstract void reportDialogShown(boolean shown);

	public abstract void reportDownloadState(boolean downloaded);

	public abstract void reportVerifyFailed(boolean isDownloadApk, String expectValue, String actualValue, CheckFailedType failedType);

	public abstract void reportInstallState(boolean startInstall);

	public abstract void showUpgradeDialog(Activity context);

	/**
	 * A missing file yields an empty hash, which fails the isEmpty check and is reported with an
	 * empty actual value; the comparison with file_sign ignores case.
	 */
	public boolean verifyApkMd5(File file) {
		String desApk = computeApkMd5(file);
		if (!TextUtils.isEmpty(desApk) && desApk.equalsIgnoreCase(updateInfo.file_sign)) {
			return true;
		} else {
			reportVerifyFailed(false, updateInfo.file_sign, desApk, CheckFailedType.APKMD5);
			return false;
		}
	}

	/**
	 * 检测包名
	 *
	 * @param context
	 * @param desApk
	 * @return
	 */
	public boolean verifyPackageName(Context context, String desApk) {
		// An archive that cannot be parsed gives an empty package name, which is reported as a
		// PACKAGENAME failure in the same way as a mismatch.
		String apkPackage = getApkPackageName(desApk);
		String appPackage = context.getPackageName();
		if (!TextUtils.isEmpty(apkPackage)) {
			if (apkPackage.equals(appPackage)) {
				return true;
			} else {
				reportVerifyFailed(false, appPackage, apkPackage, CheckFailedType.PACKAGENAME);
				return false;
			}
		} else {
			reportVerifyFailed(false, appPackage, apkPackage, CheckFailedType.PACKAGENAME);
			return false;
		}
	}

	/**
	 * 检测签名
	 *
	 * @param context
	 * @param desApk
	 * @return
	 */
	public boolean verifySignature(Context context, String desApk) {
		// Both values are MD5 hashes of the first signing certificate's char string, so they are
		// comparable; if either one is empty, the check fails.
		String appSignature = getAppSignature(context);
		String apkSignature = getApkSignature(desApk);
		if (!TextUtils.isEmpty(appSignature) && !TextUtils.isEmpty(apkSignature)) {
			if (appSignature.equalsIgnoreCase(apkSignature)) {
				return true;
			} else {
				reportVerifyFailed(false, appSignature, apkSignature, CheckFailedType.SIGNDAILED);
				return false;
			}
		} else {
			reportVerifyFailed(false, appSignature, apkSignature, CheckFailedType.SIGNDAILED);
			return false;
		}
	}

	/**
	 * 检测版本号
	 *
	 * @param desApk
	 * @return
	 */
	public boolean verifyVersionCode(String desApk) {
		// Uses >=, so an APK with the same version code passes. An unparsable archive yields 0,
		// which fails whenever the installed code is positive.
		int versionCode = DeviceTool.getVersionCode();
		int apkVersionCode = getApkVersionCode(desApk);
		if (apkVersionCode >= versionCode) {
			return true;
		} else {
			reportVerifyFailed(false, String.valueOf(versionCode), String.valueOf(apkVersionCode), CheckFailedType.VERSIONCODE);
			return false;
		}
	}

	/**
	 * 校验本地apk文件
	 *
	 * @param verifyMd5
	 * @param file
	 * @return
	 */
	protected boolean checkDownloadedApk(String verifyMd5, File file) {
		// A file whose hash does not match is deleted, so the next call sees no file and the flow
		// falls back to downloading; a missing file returns false without any report.
		if (file.exists()) {
			String downloadMd5 = MD5Util.getFileMD5(file);
			if (!TextUtils.isEmpty(downloadMd5) && downloadMd5.equalsIgnoreCase(verifyMd5)) {
				return true;
			} else {
				FileTool.deleteFile(file.getAbsolutePath());
				return false;

			}
		}
		return false;
	}

	/**
	 * 校验下载好的apk文件
	 *
	 * @return
	 */
	public boolean verifyDownloadedApk() {
		// The && chain stops at the first failure, so only one failure is reported, in the order
		// MD5, version code, package name, signature; the cheaper MD5 check runs before any
		// archive parsing.
		File desApk = getApkFile();
		Context context = AppDelegate.getAppContext();
		String desApkPath = desApk.getAbsolutePath();
		boolean checkPass = verifyApkMd5(desApk) && verifyVersionCode(desApkPath) && verifyPackageName(context, desApkPath)
				&& verifySignature(context, desApkPath);
		if (checkPass) {
			reportVerifyFailed(true, "", "", CheckFailedType.SUCCESS);
		}
		return checkPass;
	}

	/**
	 * 下载apk
	 *
	 * @param tempApk 目标文件存储路径
	 * @param url     下载路径
	 * @return
	 */
	public File downloadApk(final File tempApk, final String url) {
		// Returns tempApk at once, while the download is still running; the result arrives through
		// the DownLoadState callbacks.
		DownloadNotification downloadNotification = new DownloadNotification();
		downloadNotification.startDownload(url, tempApk, new DownLoadState() {
			@Override
			public void onFailed() {
				reportDownloadState(false);
			}

			@Override
			public void onSuccess(final File targetApk) {
				// Verification hashes the whole file and parses the archive, so it runs on a new
				// thread instead of the thread that delivered onSuccess.
				new Thread() {
					@Override
					public void run() {
						reportDownloadState(true);
						if (verifyDownloadedApk()) {
							installApk(targetApk);
						} else {
							// Deleting the rejected file makes a later checkDownloadedApk return
							// false, so the user is offered the download again rather than the
							// install.
							FileTool.deleteFile(targetApk.getAbsolutePath());
						}
					}
				}.start();

			}
		});
		return tempApk;
	}

	/**
	 * 获取下载的apk，在文件夹不存在的情况下，会创建。
	 *
	 * @return
	 */
	protected File getApkFile() {
		// Only the directory is created; the returned APK file may not exist yet.
		String filePath = FilePathUtil.getApkDownloadPath();
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return new File(filePath, updateInfo.getAPKName());
	}

	/**
	 * 获取apk的MD5
	 *
	 * @param apkFile apk文件
	 * @return
	 */
	protected String computeApkMd5(File apkFile) {
		if (apkFile.exists()) {
			return MD5Util.getFileMD5(apkFile);
		} else {
			MJLogger.info("ApkType", "apkFile is not exists");
			return "";
		}
	}

	/**
	 * 获取下载apk的包名
	 *
	 * @param desApk 下载apk的路径
	 * @return
	 */
	protected String getApkPackageName(String desApk) {
		PackageManager packageManager = AppDelegate.getAppContext().getPackageManager();
		// getPackageArchiveInfo returns null for a file it cannot parse, which becomes an empty
		// string here.
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(desApk, PackageManager.GET_SIGNATURES);
		return packageInfo != null ? packageInfo.packageName : "";
	}

	/**
	 * 获取下载的apk的签名
	 *
	 * @param desApk 下载的apk的路径
	 * @return
	 */
	protected String getApkSignature(String desApk) {
		PackageManager packageManager = AppDelegate.getAppContext().getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(desApk, PackageManager.GET_SIGNATURES);
		if (packageInfo != null) {
			String apkSignature = MD5Util.getMD5(packageInfo.signatures[0].toCharsString());
			MJLogger.info("AppUpdateBuilder", "Apk:" + apkSignature);
			return apkSignature;
		} else
			return "";
	}

	/**
	 * 获取下载的apk版本号
	 *
	 * @param desApk 下载的apk的路径
	 * @return
	 */
	protected int getApkVersionCode(String desApk) {
		PackageManager packageManager = AppDelegate.getAppContext().getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(desApk, PackageManager.GET_SIGNATURES);
		return packageInfo != null ? packageInfo.versionCode : 0;
	}

	/**
	 * 获取app自身的签名（先从缓存中拿，如果没有再从PackageManager中获取）
	 *
	 * @param context
	 * @return
	 */
	protected String getAppSignature(Context context) {
		// The hash is computed from the package manager only when the cache is empty, and then
		// stored. If the package is not found, the cached empty string is returned, which makes
		// verifySignature fail.
		String appSignature;
		UpdatePreferce updatePreferce = new UpdatePreferce();
		appSignature = updatePreferce.getAppSign();
		if (TextUtils.isEmpty(appSignature)) {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			try {
				packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				if (packageInfo != null) {
					appSignature = MD5Util.getMD5(packageInfo.signatures[0].toCharsString());
					updatePreferce.setAppSign(appSignature);
					MJLogger.info("AppUpdateBuilder", "App:" + appSignature);
				}
			} catch (PackageManager.NameNotFoundException e) {
				MJLogger.e("UpgradeBaseCenter", e);
			}
		}
		return appSignature;
	}

	protected void openMarket() {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=" + MJProperty.getDeviceKey()));
		Intent intent = Intent.createChooser(marketIntent, "");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_NEW_TASK is required because the chooser is started from the application
		// context.
		AppDelegate.getAppContext().startActivity(intent);
	}

	protected boolean isMarketAvailable() {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=" + MJProperty.getDeviceKey()));
		PackageManager pm = AppDelegate.getAppContext().getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(marketIntent, 0);
		// True when at least one installed activity can handle the market URI.
		return (null != activities && !activities.isEmpty());
	}

	public void installApk(File targetApk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + targetApk.getAbsolutePath()), "application/vnd.android.package-archive");
		if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
			Context context = AppDelegate.getAppContext();
			Uri installApkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".storage.fileprovider", targetApk);
			intent.setDataAndType(installApkUri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		AppDelegate.getAppContext().startActivity(intent);
		reportInstallState(true);
	}

	/**
	 * 判断依据
	 * 1、上个versionId != 下载安装包的versionID
	 * 2、上个versionId == 下载安装包的versionID,并且上次提示安装的时间超过5天
	 *
	 * @return true 展示弹窗
	 */
	protected boolean shouldShowInstallDialog(String versionId) {
		// 432000000 ms is 5 × 24 × 3600 × 1000, which is five days. Example: for the same id, a
		// dialog shown on day 0 is suppressed until just after day 5; a different id shows at
		// once.
		UpdatePreferce updatePreferce = new UpdatePreferce();
		String lastVerionId = updatePreferce.getCancelInstallId();
		if (!versionId.equals(lastVerionId)
				|| System.currentTimeMillis() - updatePreferce.getLastShowTime() > 432000000L) {
			return true;
		}
		return false;
	}

	/**
	 * Same rule as shouldShowInstallDialog, but using the stored update id and
	 * getLastAlertShowTime.
	 */
	protected boolean shouldShowUpdateDialog(String versionId) {
		UpdatePreferce updatePreferce = new UpdatePreferce();
		String lastVerionId = updatePreferce.getCancelUpdateId();
		if (!versionId.equals(lastVerionId)
				|| System.currentTimeMillis() - updatePreferce.getLastAlertShowTime() > 432000000L) {
			return true;
		}
		return false;
	}

	/**
	 * UpgradeBetaInHomeCenter calls this once the dialog has actually been shown, so the five-day
	 * window starts when the dialog is displayed.
	 */
	protected void recordCancelInstall(String versionId) {
		UpdatePreferce updatePreferce = new UpdatePreferce();
		updatePreferce.setCancelInstallId(versionId);
		updatePreferce.setLastShowTime(System.currentTimeMillis());
	}

	protected void recordCancelUpdate(String versionId) {
		UpdatePreferce updatePreferce = new UpdatePreferce();
		updatePreferce.setCancelUpdateId(versionId);
		updatePreferce.setLastAlertShowTime(System.currentTimeMillis());
	}

	/**
	 * Returns null when the network is connected, so the dialog then gets no warning text.
	 */
	protected String getNoNetworkMessage() {
		String warning = null;
		// 如果没网，需要在dialog中给出提示
		boolean isNetOk = DeviceTool.isNetworkConnected();
		if (!isNetOk) {
			warning = AppDelegate.getAppContext().getString(R.string.apk_update_no_network);
		}
		return warning;
	}

	public boolean showUpdateDialog(Activity context, boolean isInstall,
	                                String title, String content, String warningText,
	                                DialogInterface.OnClickListener positiveCallback,
	                                DialogInterface.OnClickListener negativeCallback) {
		// A null or finishing activity cannot host a dialog; the method reports "not shown" and
		// returns false, so callers that record on success skip their bookkeeping.
		if (context == null || context.isFinishing()) {
			reportDialogShown(false);
			return false;
		}
		AppUpdateDialog.Builder builder = new AppUpdateDialog.Builder(context);
		builder.setContent(content);
		builder.setInstallNow(isInstall);
		builder.setTitle(title);
		builder.setWarning(warningText);
		builder.setPositiveListener(positiveCallback);
		builder.setNegativeListener(negativeCallback);
		builder.create().show();
		reportDialogShown(true);
		return true;
	}

}
