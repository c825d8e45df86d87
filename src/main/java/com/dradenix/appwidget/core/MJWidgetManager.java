/*
 * Acts as the single entry point for widget redraws. It holds the current drawing strategy and
 * chooses it from a skin key. Each update request is wrapped in an AWUpdateRunnable and sent to a
 * worker thread pool. The strategy is replaced whenever a config refresh or a reset picks a new
 * one, and later layer updates use whichever strategy is current when they are dispatched.
 */
package com.dradenix.appwidget.core;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.dradenix.appwidget.SettingRepeater;
import com.dradenix.appwidget.activity.WidgetConfigListener;
import com.dradenix.appwidget.image.CImageUpdateStrategy;
import com.dradenix.appwidget.image.DImageUpdateStrategy;
import com.dradenix.appwidget.image.FakeImageUpdateStrategy;
import com.dradenix.appwidget.original.BlackViewUpdateStrategy;
import com.dradenix.appwidget.original.ViewUpdateStrategy;
import com.dradenix.appwidget.original.WhiteViewUpdateStrategy;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.permission.group.PermissionGroupCompat;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

/**
 * widget框架,整张桌面主题框架
 * <p/>
 * 此类将是对外整个桌面主题框架的使用接口，调用对应的接口即可控制需要更新的层，
 * 更新动作不会阻塞UI线程，它将会在工作线程执行
 */

public class MJWidgetManager {

    /**
     * Location permission is checked before the first-use located weather update in the provider.
     */
    public static final String[] permissions = PermissionGroupCompat.REQUIRED_PERMISSIONS;
    public static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * This field is replaced by chooseStrategy and read once per dispatch. Before the first choice
     * it is null, and updates are then dropped.
     */
    private AWUpdateStrategy strategy;

    private static class SingleHolder {
        private static final MJWidgetManager instance = new MJWidgetManager();
    }

    /**
     * The holder class creates the instance on first access. Building it selects a strategy and,
     * if sizes are known, redraws their CONFIG layer.
     */
    public static synchronized MJWidgetManager getInstance() {
        return SingleHolder.instance;
    }

    public void refreshConfig(Context context, String key, WidgetConfigListener listener, EWidgetSize... sizes) {
        // A non-null listener selects the fake image strategy. That strategy stays active for
        // later updates until another choice is made.
        chooseStrategy(key, listener != null);
        dispatchUpdate(context, key, ELayer.CONFIG, listener, sizes);
    }

    public void refreshSetting(Context context, EWidgetSize... sizes) {
        refreshConfig(context, new SettingRepeater().getSkinId(), null, sizes);
    }

    /**
     * Redraws every placed widget with the current skin.
     */
    public void refreshWidgets(Context context) {
        refreshSetting(context);
    }

    /**
     * Redraws all layers of every placed widget.
     */
    public void updateWidgets(Context context) {
        updateLayer(context, ELayer.ALL);
    }

    public void updateLayer(Context context, ELayer layer, EWidgetSize... sizes) {
        dispatchUpdate(context, null, layer, null, sizes);
    }

    public void dispatchUpdate(Context context, String key, ELayer layer, WidgetConfigListener listener, EWidgetSize... sizes) {
        // The strategy is copied to a local variable first, so a strategy chosen later does not
        // change a runnable that is already queued. With no strategy set, the request is silently
        // dropped.
        AWUpdateStrategy current = strategy;
        if (current != null) {
            // Every dispatch passes true as the refresh flag.
            AWUpdateRunnable runnable = new AWUpdateRunnable(context, true, key, layer, current, listener, sizes);
            MJPools.execute(runnable,ThreadType.NORMAL_THREAD,ThreadPriority.NORMAL);
        }
    }


    /**
     * 恢复皮肤的方法
     */
    public void resetStrategy() {
        chooseStrategy(new SettingRepeater().getSkinId(), false);
    }

    /**
     * 策略选择
     *
     * @param key
     * @param fake
     */
    public void chooseStrategy(String key, boolean fake) {
        // For example, on API 17 or later, "org_white" selects WhiteViewUpdateStrategy. "org_x"
        // contains "org" but matches no exact name, so it falls through to DImageUpdateStrategy.
        // "Org" contains neither "org" nor "ORG", so it selects CImageUpdateStrategy.
        if (fake) {
            strategy = new FakeImageUpdateStrategy();
        } else {
            if (key.contains("org") || key.contains("ORG")) {
                // Below JELLY_BEAN_MR1, any key containing "org" or "ORG" uses
                // DImageUpdateStrategy. The exact-name checks are skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    strategy = new DImageUpdateStrategy();
                    return;
                }
                if ("org".equalsIgnoreCase(key)) {
                    strategy = new ViewUpdateStrategy();
                    return;
                }
                if ("org_white".equalsIgnoreCase(key)) {
                    strategy = new WhiteViewUpdateStrategy();
                    return;
                }
                if ("org_black".equalsIgnoreCase(key)) {
                    strategy = new BlackViewUpdateStrategy();
                    return;
                }
                strategy = new DImageUpdateStrategy();
            } else {
                strategy = new CImageUpdateStrategy();
            }
        }

    }

    private MJWidgetManager() {
        // The saved skin is restored before the first dispatch, so the CONFIG update below has a
        // strategy to use.
        resetStrategy();
        EWidgetSize[] sizes = MJAppWidgetProvider.getWidgetSizes();
        if (sizes != null && sizes.length > 0)
            updateLayer(AppDelegate.getAppContext(), ELayer.CONFIG, sizes);
    }
}
