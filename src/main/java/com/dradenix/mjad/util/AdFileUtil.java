/*
 * Helpers for ad material on disk: they check a download against its md5, unpack zips, count the
 * image frames in a folder and delete folders whose stored end time has passed. updateExpiration
 * writes an end time in seconds into a marker file inside a folder. Later, clearExpiredCache reads
 * every marker under AdUtil.downloadDir and compares it with the current time in seconds, so both
 * must use the same marker name and the same unit. Errors are logged and become false, no write or
 * no deletion; none is thrown to the caller.
 */
package com.dradenix.mjad.util;

import android.text.TextUtils;

import com.dradenix.tool.FileTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files of downloaded ad material: checking, unpacking, counting frames and expiring them.
 * A downloaded file is named after its md5; an unpacked background keeps its end time (seconds)
 * in a marker file of its folder until clearExpiredCache removes it.
 */
public class AdFileUtil {
    private static final String TAG = "AdFileUtil";
    private static final String EXPIRATION_FILE = ".expiration";

    public static String getFileMd5(File file) {
        return MD5Util.getFileMd5(file);
    }

    /**
     * Whether the file's content has the given md5 (any case).
     */
    public static boolean checkMd5(File file, String md5) {
        String fileMd5 = getFileMd5(file);
        // A null md5 from the file or an empty expected value gives false. Case is ignored, so
        // "AB12" matches "ab12".
        return fileMd5 != null && !TextUtils.isEmpty(md5) && fileMd5.equalsIgnoreCase(md5);
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // A plain file has no listing (null), so it is deleted directly. A folder's children go
        // first because a folder can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A failed delete is only logged, so part of the tree can remain and the caller is not
        // told.
        if (!file.delete()) {
            MJLogger.w(TAG, "delete failed " + file.getPath());
        }
    }

    /**
     * The number of image frames in a folder; 0 for a file or a missing folder.
     */
    public static int countImageFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // Only files count, not folders with image-like names. The extension is compared
                // in lower case, so "A.PNG" counts and ".gif" does not.
                if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp"))) {
                    count++;
                }
            }
        }
        return count;
    }

    public static String readFileText(String path) {
        StringBuilder text = FileTool.readFileToString(path, "UTF-8");
        // A null read passes on as null rather than an empty string.
        return text == null ? null : text.toString();
    }

    /**
     * Unpacks the zip into saveDir/fileName; false when it can't be read.
     */
    public static boolean unzipFile(String zipPath, String saveDir, String fileName) {
        try {
            // The target is saveDir joined with fileName, e.g. "/x/ads" and "123" give
            // "/x/ads/123". Any exception from the unpacking becomes false.
            return FileTool.unzipFile(zipPath, saveDir + File.separator + fileName);
        } catch (Exception e) {
            MJLogger.e(TAG, e);
            return false;
        }
    }

    /**
     * Keeps the material of saveDir until endTime (seconds).
     */
    public static void updateExpiration(String saveDir, long endTime) {
        // The marker is overwritten on each call. If saveDir does not exist, opening the stream
        // fails and only a log follows, so that folder gets no marker and clearExpiredCache never
        // removes it.
        try (FileOutputStream out = new FileOutputStream(new File(saveDir, EXPIRATION_FILE))) {
            out.write(String.valueOf(endTime).getBytes("UTF-8"));
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
    }

    /**
     * Deletes every downloaded ad folder whose end time has passed.
     */
    public static void clearExpiredCache() {
        // No listing (a missing download folder) means nothing to clear.
        File[] dirs = new File(AdUtil.downloadDir).listFiles();
        if (dirs == null) {
            return;
        }
        // Seconds, to match the marker's unit. The test is strictly "less than", so an end time of
        // 100 is kept while now is 100 and deleted from 101 on.
        long now = System.currentTimeMillis() / 1000;
        for (File dir : dirs) {
            File marker = new File(dir, EXPIRATION_FILE);
            // Folders without a marker are never removed here.
            if (!marker.isFile()) {
                continue;
            }
            try {
                // An unreadable marker (null text) or a non-number throws. The catch logs it,
                // keeps that folder and goes on with the next one.
                if (Long.parseLong(readFileText(marker.getPath()).trim()) < now) {
                    deleteRecursively(dir);
                }
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            }
        }
    }
}
