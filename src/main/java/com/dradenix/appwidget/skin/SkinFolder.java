/*
 * Resolves, and creates on first use, per-skin folders under two roots: a com.dradenix.mjweather
 * folder on external storage, which also gets a .nomedia file, and a legacy storage directory from
 * FileTool. Every skin getter removes each "skin" from the id and prefixes "skin" once, so
 * "skin12" and "12" name the same folder.
 */
package com.dradenix.appwidget.skin;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dradenix.appwidget.SettingRepeater;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.IOException;

public class SkinFolder {
	/**
	 * Folder of the skin whose id SettingRepeater stores; for the same id it is the folder
	 * getSkinFolderById returns.
	 */
	public static File getSkinFolder(final Context context) {
		File root = getExternalAppRoot(context);
		String skinid = new SettingRepeater().getSkinId();
		MJLogger.logInfo("SKinFolder", "CurrentskinId------------" + skinid);
		// Removes every "skin" in the id before the "skin" prefix is added, e.g. id "skin12"
		// gives folder "skin12", the name the skin shop lists and installs. A null id gives
		// "skinnull".
		if (!TextUtils.isEmpty(skinid) && skinid.contains("skin"))
			skinid = skinid.replace("skin", "");
		File skinid_folder = new File(root, "skin" + skinid);
		// The mkdirs result is ignored; callers get the File whether or not it could be created.
		if (!skinid_folder.exists()) {
			skinid_folder.mkdirs();
		}
		return skinid_folder;
	}

	public static File getCacheSkinFolder(final Context context,
			final String skinid) {
		MJLogger.logInfo("SKinFolder", "CachesskinId------------" + skinid);
		File root = getCacheRoot(context);
		String skinid_folder = skinid;
		if (!TextUtils.isEmpty(skinid_folder)
				&& skinid_folder.contains("skin")) {
			skinid_folder = skinid_folder.replace("skin", "");
		}
		File localFolder = new File(root, "skin" + skinid_folder);
		if (!localFolder.exists()) {
			localFolder.mkdirs();
		}

		return localFolder;
	}

	public static File getCacheRoot(final Context context) {
		File root = FileTool.getLegacyStorageDir(context);
		if (!root.exists()) {
			root.mkdirs();
		}

		return root;
	}

	public static File getSkinFolderById(final Context context,
			final String skinid) {
		MJLogger.logInfo("SKinFolder", "SkinFolderskinId------------" + skinid);
		File root = getExternalAppRoot(context);
		String skinid_folder = skinid;
		if (!TextUtils.isEmpty(skinid_folder)
				&& skinid_folder.contains("skin")) {
			skinid_folder = skinid_folder.replace("skin", "");
		}
		File skinid_folder_file = new File(root, "skin" + skinid_folder);
		if (!skinid_folder_file.exists()) {
			skinid_folder_file.mkdirs();
		}

		return skinid_folder_file;
	}

	/**
	 * The folder of one skin, under the name most callers use.
	 */
	public static File getSkinDir(final Context context, final String skinid) {
		return getSkinFolderById(context, skinid);
	}

	/**
	 * The root and .nomedia are made on each call if absent; failing to create .nomedia is only
	 * logged and the root is still returned.
	 */
	public static File getExternalAppRoot(final Context context) {
		File sdcardRoot = Environment.getExternalStorageDirectory();
		File root = new File(sdcardRoot, "com.dradenix.mjweather");
		if (!root.exists()) {
			root.mkdirs();
		}
		// .nomedia 文件使媒体扫描跳过该目录
		File nomedia = new File(root, ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				MJLogger.logException("SkinFolder", e);
			}
		}
		return root;
	}

}
