/*
 * Runs in the background to repair the widget skin state, but only when storage permissions are
 * granted. First, when the current widget skin directory is "ORG", it restores a skin recorded in
 * the old settings if a folder of that name exists in the skin path. Next, it re-applies the
 * current skin when that skin's folder is missing or empty. Finally, it moves skins left under the
 * external cache "skin" directory into their skin folders. Any exception silently ends the work,
 * and the result is true in every case.
 */
package com.dradenix.skinshop.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradenix.appwidget.core.MJWidgetManager;
import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.permission.group.PermissionGroupCompat;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.util.Arrays;

public class RecoverSkinTask extends MJAsyncTask<Void, Void, Boolean> {
	private Context context;
	/**
	 * Exposed so callers can request the same storage group that doInBackground checks.
	 */
	public static final String[] permissions = PermissionGroupCompat.STORAGE;

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Without the permissions none of the steps run, and true is still returned.
			if (EasyPermissions.hasPermissions(context, permissions)) {
				// Mode 4 is MODE_MULTI_PROCESS, used to read the old "garveNiaInfo" settings.
				SharedPreferences mSharedPreferences = AppDelegate.getAppContext().getSharedPreferences("garveNiaInfo", 4);
				String oldSkin = "";
				if (mSharedPreferences != null) {
					// An absent key yields "ORG".
					oldSkin = mSharedPreferences.getString("SkinDirectory", "ORG");
				}

				String[] files = new File(FilePathUtil.getSkinPath()).list();
				// 判断是否需要老皮肤恢复
				if (files != null && !"6.0.".equals(oldSkin) && "ORG".equals(SkinShopPref.getInstance().getWidgetSkinDirectory())) {
					if (Arrays.asList(files).contains(oldSkin)) {
						// Every "skin" substring is removed, so "skin12" becomes "12".
						String currentSkin = oldSkin.replace("skin", "");
						SkinUtil.parseSkinSetting(AppDelegate.getAppContext(), currentSkin);
						SkinUtil.saveSkinInfo(AppDelegate.getAppContext(), currentSkin);
						SkinShopPref.getInstance().setCurrentSkin(currentSkin);
						mSharedPreferences.getString("SkinDirectory", "6.0");
						MJWidgetManager.getInstance().refreshWidgets(AppDelegate.getAppContext());
					}
				}

				// 判断皮肤完整性
				String currentSkin = SkinShopPref.getInstance().getWidgetSkinDirectory();
				MJLogger.log("RecoverSkinTask", "currentSkin:" + currentSkin);
				File dir = SkinFolder.getSkinDir(AppDelegate.getAppContext(), currentSkin);
				// list returns null when the path isn't a directory, so a null or empty listing
				// both count as a broken skin. If getExternalFilesDir returns null, the exception
				// thrown on the next line ends the task.
				if (dir == null || !dir.exists() || dir.list() == null || dir.list().length == 0) {
					SkinUtil.parseSkinSetting(AppDelegate.getAppContext(), currentSkin);
					SkinUtil.saveSkinInfo(AppDelegate.getAppContext(), currentSkin);
					MJWidgetManager.getInstance().refreshWidgets(AppDelegate.getAppContext());
					FileTool.deleteDirectory(AppDelegate.getAppContext().getExternalFilesDir("skin").getAbsolutePath());
				}

				// 将缓存目录中的皮肤恢复到皮肤目录
				File ecDir = AppDelegate.getAppContext().getExternalCacheDir();
				File skinDir = new File(ecDir, "skin");
				String[] skins = skinDir.list();
				if (skins != null && skins.length != 0) {
					for (String skinName : skins) {
						// Cache entries named like "skin_12" map to the skin folder for "12". If
						// that folder already has files, the cached copy is just deleted.
						// Otherwise it is copied over and then deleted, and on a failed copy the
						// partly written target folder is removed instead.
						if (skinName.contains("skin_")) {
							File folder = SkinFolder.getSkinDir(AppDelegate.getAppContext(), skinName.replace("skin_", ""));
							if (folder != null && folder.exists() && folder.list() != null && folder.list().length != 0) {
								Util.deleteDirectory(skinDir.getAbsolutePath() + "/" + skinName);
							} else {
								if (Util.copyDirectory(new File(skinDir, skinName), folder)) {
									Util.deleteDirectory(skinDir.getAbsolutePath() + "/" + skinName);
								} else {
									Util.deleteDirectory(folder.getAbsolutePath());
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// 恢复失败时忽略
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	protected RecoverSkinTask() {
		// The context field is set to the application context for the permission check.
		super(null);
		context = AppDelegate.getAppContext();
	}

}
