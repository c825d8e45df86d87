/*
 * Sends one of four broadcasts telling home-screen widgets to redraw fully, redraw only the
 * background, reload the skin, or refresh after a language change. Each method logs, then sends a
 * bare Intent with only an action string and no extras. Any Throwable from sending is caught and
 * logged, so callers never see a failure.
 */
package com.dradenix.appwidget;

import android.content.Context;
import android.content.Intent;

import com.dradenix.tool.log.MJLogger;

/**
 * 告知插件皮肤改变等功能的 Broadcast 发送类
 */
public class MainThreadSkinUpdate {
    /**
     * 通知小插件，进行全部更新
     */
    public void sendUpdateAllBroadcast(Context cxt) {
        try {
            MJLogger.i("MJWidgetManager", "sendUpdateBroadcast:");
            // Implicit broadcast matched only by its action string, so receivers must listen for
            // this exact action.
            cxt.sendBroadcast(new Intent("com.dradenix.widget.update.all"));
        } catch (Throwable e) {
            // Swallowed here, so the caller gets no signal that the broadcast was not sent.
            MJLogger.e("MainThreadSkinUpdate", e);
        }
    }

    /**
     * 通知小插件，进行背景更新
     */
    public void sendUpdateBackgroundBroadcast(Context cxt) {
        try {
            MJLogger.i("MJWidgetManager", "sendUpdateBackgroundBroadcast:");
            cxt.sendBroadcast(new Intent("com.dradenix.widget.update.background"));
        } catch (Throwable e) {
            MJLogger.e("MainThreadSkinUpdate", e);
        }
    }

    /**
     * 通知小插件，进行皮肤重新加载
     */
    public void sendReloadSkinBroadcast(Context cxt) {
        try {
            MJLogger.i("MJWidgetManager", "sendReLoadSkinBroadcast:");
            cxt.sendBroadcast(new Intent("com.dradenix.widget.update.reload"));
        } catch (Throwable e) {
            MJLogger.e("MainThreadSkinUpdate", e);
        }
    }

    /**
     * 语言改变时通知小插件更新
     */
    public void sendLanguageUpdateBroadcast(Context cxt) {
        try {
            MJLogger.i("MJWidgetManager", "sendLanguageUpdateBroadcast:");
            cxt.sendBroadcast(new Intent("com.dradenix.widget.update.language"));
        } catch (Throwable e) {
            MJLogger.e("MainThreadSkinUpdate", e);
        }
    }
}
