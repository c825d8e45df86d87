/*
 * Builds every path by string concatenation from the external storage directory, the configurable
 * root name and a fixed sub folder name. The static names are read at each call, so paths follow
 * the last init. Many getters are aliases that return the same folder. Only init creates folders;
 * the other getters return strings and never touch the disk.
 */
package com.dradenix.tool;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage: everything lies under one root folder named by init
 * (default "mjweather"). Folder getters end with the separator, so callers append file names.
 */
public class FilePathUtil {

    public static final String SEPARATOR = File.separator;
    /**
     * Lower-case alias with the same value as SEPARATOR.
     */
    public static final String separator = SEPARATOR;

    /**
     * Static and mutable: init changes every later path, but not the paths callers already hold.
     */
    private static String rootDirName = "mjweather";
    /**
     * Used only for the DCIM folder, which lies outside the root.
     */
    private static String dcimDirName = "MJWeather";

    public static void init(String rootDirName, String dcimDirName) {
        FilePathUtil.rootDirName = rootDirName;
        FilePathUtil.dcimDirName = dcimDirName;
        // Folders are created after the new names are stored, so they end up under the new root.
        init();
    }

    /**
     * Creates the root folder and its common sub folders.
     */
    public static void init() {
        // Only these six folders are created. The icon, video, share, temp, photo, log, skin,
        // avatar, DCIM and image cache folders are not made here.
        for (String dir : new String[]{getRootPath(), getDataPath(), getCachePath(), getImageDir(),
                getDownloadDir(), getScenePath()}) {
            // mkdirs creates missing parents and returns false without throwing when a folder
            // exists or cannot be made. The result is ignored, so a failure is silent.
            new File(dir).mkdirs();
        }
    }

    public static String getRootDirName() {
        return rootDirName;
    }

    public static String getAppDirName() {
        return rootDirName;
    }

    public static String getDcimDirName() {
        return dcimDirName;
    }

    public static String getExternalStorageRoot() {
        // Always ends with the separator, so names can be appended directly.
        return Environment.getExternalStorageDirectory().getPath() + SEPARATOR;
    }

    public static String getExternalDir() {
        return getExternalStorageRoot();
    }

    public static String getRootPath() {
        // Example: the default root name gives the external storage root followed by mjweather and
        // a separator.
        return getExternalStorageRoot() + rootDirName + SEPARATOR;
    }

    public static String getRootDir() {
        return getRootPath();
    }

    public static String getBaseDir() {
        return getRootPath();
    }

    public static String getFilePath() {
        return getRootPath();
    }

    public static String getPathInRoot(String fileName) {
        // fileName is appended as is, so a leading separator would produce a double separator.
        return getRootPath() + fileName;
    }

    public static String getFilePath(String fileName) {
        return getPathInRoot(fileName);
    }

    /**
     * The app's private files folder, which isn't under the root.
     */
    public static String getFilesPath() {
        // Reads AppDelegate's context at each call. Unlike the others, this path is in internal
        // storage.
        return AppDelegate.getAppContext().getFilesDir().getAbsolutePath() + SEPARATOR;
    }

    public static String getFileDirPath() {
        return getFilesPath();
    }

    public static String getDataPath() {
        return getPathInRoot("data" + SEPARATOR);
    }

    public static String getDataDir() {
        return getDataPath();
    }

    public static String getCachePath() {
        return getPathInRoot("cache" + SEPARATOR);
    }

    public static String getCacheDir() {
        return getCachePath();
    }

    public static String getCacheFilePath(String fileName) {
        return getCachePath() + fileName;
    }

    public static String getImageDir() {
        return getPathInRoot("image" + SEPARATOR);
    }

    public static String getImageCacheDir() {
        // The image cache lives under cache, while getImageDir is directly under the root.
        return getCachePath() + "image" + SEPARATOR;
    }

    public static String getImgCachePath() {
        return getImageCacheDir();
    }

    public static String getIconDir() {
        return getPathInRoot("icon" + SEPARATOR);
    }

    public static String getVideoDir() {
        return getPathInRoot("video" + SEPARATOR);
    }

    public static String getDownloadDir() {
        return getPathInRoot("download" + SEPARATOR);
    }

    public static String getDownloadPath() {
        return getDownloadDir();
    }

    /**
     * The cache folder: the app store installs what it downloads here from the cache
     * (FileTool.setCacheFileIntentData, AppUtil.hasApkInCache).
     */
    public static String getMojiDownloadPath() {
        // The same folder as getCachePath, whereas getApkDownloadPath returns the download folder.
        return getCachePath();
    }

    public static String getApkDownloadPath() {
        return getDownloadDir();
    }

    public static String getShareDir() {
        return getPathInRoot("share" + SEPARATOR);
    }

    public static String getShareCacheDir() {
        return getShareDir();
    }

    public static String getShareTempDir() {
        return getShareDir();
    }

    public static String getTempPath() {
        return getPathInRoot("temp" + SEPARATOR);
    }

    public static String getPhotoDir() {
        return getPathInRoot("photo" + SEPARATOR);
    }

    public static String getPhotoDirPath() {
        return getPhotoDir();
    }

    public static String getPicturePath() {
        return getPhotoDir();
    }

    public static String getDcimPath() {
        // Built from the storage root rather than the app root; example: the default name gives
        // DCIM, then MJWeather, each followed by a separator.
        return getExternalStorageRoot() + "DCIM" + SEPARATOR + dcimDirName + SEPARATOR;
    }

    public static String getLogPath() {
        return getPathInRoot("log" + SEPARATOR);
    }

    public static String getScenePath() {
        return getPathInRoot("scene" + SEPARATOR);
    }

    public static String getSceneDir() {
        return getScenePath();
    }

    public static String getSceneRootPath() {
        return getScenePath();
    }

    public static String getRootScenePath() {
        return getScenePath();
    }

    /**
     * Without the separator: callers list it or append "/" themselves.
     */
    public static String getSkinPath() {
        return getPathInRoot("skin");
    }

    public static String getAvatarRoot() {
        return getPathInRoot("avatar" + SEPARATOR);
    }

    public static String getAvatarDir() {
        return getAvatarRoot();
    }

    /**
     * Without the separator: callers append File.separator and a name.
     */
    public static String getAvatarCachePath() {
        // Example: gives avatar, separator, cache under the root, with no trailing separator.
        return getAvatarRoot() + "cache";
    }
}
