/*
 * Limits how often a dialog is shown per calendar day. The day's show count and the timestamp that
 * count belongs to are kept in ProcessPrefer. There is one process-wide instance. Its constructor
 * loads the stored values, and if the stored timestamp is not today it resets the count to zero
 * and stamps the current time. shouldShow returns true once on the very first launch; after that
 * it requires both the daily limit and the pending-queue threshold to pass. Callers are expected
 * to call recordShow after an actual display. Until setLimits is called, both limits are zero, so
 * nothing is shown beyond the first launch.
 */
package com.dradenix.appupdate;

import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Calendar;

public class StoragePermissionDialogManager {
    private static String logTag = "StoragePermissionDialogManager";

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization guarantees a single instance.
     */
    private static final class InstanceHolder {
        private static final StoragePermissionDialogManager instance = new StoragePermissionDialogManager();
    }

    public static StoragePermissionDialogManager getInstance() {
        return InstanceHolder.instance;
    }

    private StoragePermissionDialogManager() {
        ProcessPrefer pref = new ProcessPrefer();
        lastShowTime = pref.getStorageDialogTimeStamp();
        // Only a stored timestamp of 0, meaning nothing was ever saved, marks a first launch; the
        // else branch then writes the current time, so the next process start is no longer a first
        // launch.
        firstLaunch = (lastShowTime == 0);
        if (isSameDay(lastShowTime)) {
            todayShowCount = pref.getStorageDialogShowNumber();
        } else {
            todayShowCount = 0;
            pref.setStorageDialogShowNumber(todayShowCount);
            lastShowTime = System.currentTimeMillis();
            pref.setStorageDialogTimeStamp(lastShowTime);
        }
    }

    /**
     * Any negative value counts as unlimited. For example, with a maximum of 3, a count of 2
     * returns true and a count of 3 returns false.
     */
    private boolean isWithinDailyLimit() {
        // 最大次数, 0是一直不展示, -1不限制
        if (maxShowCount < 0) {
            return true;
        }
        if (maxShowCount == 0) {
            return false;
        }
        return todayShowCount < maxShowCount;
    }

    /**
     * A threshold of zero or less always passes. Otherwise the check passes only when the list is
     * larger than the threshold, and it empties the list so counting restarts. Example: with a
     * threshold of 2, three items clear the list and return true, while two items return false.
     */
    private boolean checkPendingQueue() {
        // 清空阈值
        if (clearThreshold <= 0) {
            return true;
        }

        if (pendingItems.size() <= clearThreshold) {
            return false;
        }

        pendingItems.clear();
        return true;
    }

    /**
     * Compares year, month and day in the default time zone, so "same day" follows local midnight
     * rather than a 24-hour span.
     */
    private boolean isSameDay(long time) {
        Calendar calNow = Calendar.getInstance();
        Calendar calSub = Calendar.getInstance();
        calNow.setTimeInMillis(System.currentTimeMillis());
        calSub.setTimeInMillis(time);
        return (calNow.get(Calendar.YEAR) == calSub.get(Calendar.YEAR))
                && (calNow.get(Calendar.MONTH) == calSub.get(Calendar.MONTH))
                && (calNow.get(Calendar.DAY_OF_MONTH) == calSub.get(Calendar.DAY_OF_MONTH));
    }

    private int maxShowCount = 0;
    private int clearThreshold = 0;
    private int todayShowCount = 0;
    private long lastShowTime = 0;
    private boolean firstLaunch = false;
    /**
     * Raw list used only for its size; addPendingItem adds an empty string, and the list is only
     * counted and cleared.
     */
    private ArrayList pendingItems = new ArrayList();

    /**
     * On a new day the count restarts at 1 and the timestamp moves to now, so lastShowTime marks
     * the first show of the current counting day.
     */
    public void recordShow() {
        ProcessPrefer pref = new ProcessPrefer();
        if (isSameDay(lastShowTime)) {
            todayShowCount++;
            pref.setStorageDialogShowNumber(todayShowCount);
        } else {
            todayShowCount = 1;
            pref.setStorageDialogShowNumber(todayShowCount);
            lastShowTime = System.currentTimeMillis();
            pref.setStorageDialogTimeStamp(lastShowTime);
        }
    }

    public void addPendingItem() {
        pendingItems.add("");
    }

    /**
     * Values are parsed in order: a bad maxStr leaves both limits unchanged, while a bad clearStr
     * leaves the new maximum applied and the old threshold in place.
     */
    public void setLimits(String maxStr, String clearStr) {
        try {
            maxShowCount = Integer.parseInt(maxStr);
            clearThreshold = Integer.parseInt(clearStr);
        } catch (NumberFormatException e) {
            MJLogger.e(logTag, e);
        }
    }

    /**
     * The first-launch flag is used up on the first call. A day rollover resets only the in-memory
     * count, not the stored one. The pending-queue check runs last because it clears the list, so
     * the list is cleared only after the daily limit has passed.
     */
    public boolean shouldShow() {
        if (firstLaunch) {
            firstLaunch = false;
            return true;
        }

        if (!isSameDay(lastShowTime)) {
            todayShowCount = 0;
        }

        if (!isWithinDailyLimit()) {
            return false;
        }

        if (!checkPendingQueue()) {
            return false;
        }

        return true;
    }
}
