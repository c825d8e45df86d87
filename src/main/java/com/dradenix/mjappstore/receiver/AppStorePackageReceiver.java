/*
 * One receiver instance, shared by all callers, turns package install and removal broadcasts and
 * the app's own download broadcasts into calls on every registered IPackageInfoAction. register
 * adds a listener and registers the receiver on the application context the first time. unregister
 * removes one and unregisters the receiver once no listener remains. ACTIONS and sReceiver are
 * guarded by the class lock, which the static synchronized methods and onReceive's copy both use.
 */
package com.dradenix.mjappstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.dradenix.mjappstore.engine.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the app store screens when an app is installed or removed, and drops the finished
 * download of an installed app.
 */
public class AppStorePackageReceiver extends BroadcastReceiver {

    /**
     * Listener of the package and download events. onUninstalled has an empty default, so only the
     * other three must be written.
     */
    public interface IPackageInfoAction {
        void onInstalled();

        void onDownloadFinish();

        void onDownloading();

        default void onUninstalled() {
        }
    }

    /** sent by Downloader */
    public static final String ACTION_DOWNLOADING = "com.dradenix.mjweather.appstore.package_downloading";
    public static final String ACTION_DOWNLOAD_FINISH = "com.dradenix.mjweather.appstore.package_download_finish";
    public static final String ACTION_DOWNLOAD_FAILURE = "com.dradenix.mjweather.appstore.package_download_failure";

    /**
     * Shared by every caller for the whole process; a listener that is never unregistered stays
     * here.
     */
    private static final List<IPackageInfoAction> ACTIONS = new ArrayList<>();
    private static AppStorePackageReceiver sReceiver;

    /**
     * The receiver is registered with the first caller; action may be null when the caller only
     * needs the states kept up to date.
     */
    public static synchronized void register(Context context, IPackageInfoAction action) {
        // A listener already present is not added twice, so repeated register calls from one
        // screen still give one callback per event.
        if (action != null && !ACTIONS.contains(action)) {
            ACTIONS.add(action);
        }
        if (sReceiver == null) {
            sReceiver = new AppStorePackageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(ACTION_DOWNLOADING);
            filter.addAction(ACTION_DOWNLOAD_FINISH);
            filter.addAction(ACTION_DOWNLOAD_FAILURE);
            filter.addDataScheme("package");
            // The download actions are the app's own, so from Android 13 the receiver is registered
            // not exported (it still gets the system's package broadcasts).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registered on the application context, so the receiver outlives the screen that
                // first called register.
                context.getApplicationContext().registerReceiver(sReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(sReceiver, filter);
            }
        }
    }

    public static synchronized void unregister(Context context, IPackageInfoAction action) {
        if (action != null) {
            ACTIONS.remove(action);
        }
        // The receiver is only dropped when no listener remains; a register with a null action
        // adds none, so it cannot keep the receiver alive on its own.
        if (ACTIONS.isEmpty() && sReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored.
                context.getApplicationContext().unregisterReceiver(sReceiver);
            } catch (IllegalArgumentException ignored) {
                // already gone
            }
            // Cleared in every case, so the next register creates and registers a fresh receiver.
            sReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // For a "package:" data URI, the scheme-specific part is the package name, e.g.
        // "package:com.x.y" gives "com.x.y".
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        // The package cache is refreshed before any listener runs, so listeners see the new state.
        AppUtil.refreshPackageCache(context);
        List<IPackageInfoAction> actions;
        synchronized (AppStorePackageReceiver.class) {
            // Listeners are called on a copy taken under the lock, so a listener may register or
            // unregister during the callback without changing the loop.
            actions = new ArrayList<>(ACTIONS);
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // Once an app is installed, its download and state entries are dropped; a package with
            // no app id in packageAppIds leaves the maps untouched.
            String appId = packageName == null ? null : AppUtil.packageAppIds.remove(packageName);
            if (appId != null) {
                AppUtil.appStateMap.remove(appId);
                AppUtil.downloadStates.remove(appId);
            }
            for (IPackageInfoAction action : actions) {
                action.onInstalled();
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            for (IPackageInfoAction action : actions) {
                action.onUninstalled();
            }
        } else if (ACTION_DOWNLOADING.equals(intent.getAction())) {
            for (IPackageInfoAction action : actions) {
                action.onDownloading();
            }
        } else if (ACTION_DOWNLOAD_FINISH.equals(intent.getAction())
                || ACTION_DOWNLOAD_FAILURE.equals(intent.getAction())) {
            for (IPackageInfoAction action : actions) {
                action.onDownloadFinish();
            }
        }
    }
}
