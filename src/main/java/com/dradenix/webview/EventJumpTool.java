/*
 * Turns a link type, subtype and value into a navigation action started from the application
 * context. dispatchEvent picks the branch by type: 1 opens a URL in the app's BrowserActivity or
 * an external viewer, 2 passes the value to OpenNewPage, 3 only logs a warning, and 0 or any other
 * type does nothing. Each activity start sets FLAG_ACTIVITY_NEW_TASK, which Android requires when
 * starting an activity from a non-activity context.
 */
package com.dradenix.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradenix.open.OpenNewPage;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

/**
 * 专门处理Native跳转
 */
public class EventJumpTool {
    /**
     * 跳转链接：1 内部浏览器打开，2 外部浏览器打开
     *
     * @param subType
     * @param url
     */
    private static void openUrl(int subType, String url) {
        switch (subType) {
            case 1:
                Intent intent = new Intent(AppDelegate.getAppContext(), BrowserActivity.class);
                Bundle bundle = new Bundle(1);
                // The URL is split on the marker stat_mj_index, and it is changed only when
                // exactly two parts result. For example, "a.html?stat_mj_index5" loads "a.html?"
                // with stat_index "5". A marker with nothing after it, or a marker that appears
                // twice, leaves the URL unchanged because split then returns one or three parts.
                if (!TextUtils.isEmpty(url) && url.contains("stat_mj_index")) {
                    String[] splits = url.split("stat_mj_index");
                    if (splits.length == 2) {
                        url = splits[0];
                        intent.putExtra("stat_index", splits[1]);
                    }
                }
                bundle.putString("target_url", url);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppDelegate.getAppContext().startActivity(intent);
                break;
            case 2:
                Intent intent_other = new Intent();
                // Subtype 2 leaves the choice of app to the system through a generic VIEW intent;
                // subtypes other than 1 and 2 open nothing.
                intent_other.setAction("android.intent.action.VIEW");
                intent_other.setData(Uri.parse(url));
                intent_other.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppDelegate.getAppContext().startActivity(intent_other);
                break;
        }
    }

    private static void openNewPage(String action) {
        new OpenNewPage(AppDelegate.getAppContext()).jumpToNewPage(action);
    }

    private static void logUnsupportedSkip(int subType, String outUrl) {
        // Subtypes other than 1 and 3 produce no log line, and the URL argument is not used.
        switch (subType) {
            case 1:
                MJLogger.warn("EventJumpTool", "not support JD skip");
                break;
            case 3:
                MJLogger.warn("EventJumpTool", "not support DiDi skip");
                break;
        }
    }

    /**
     * 统一处理：0 无响应，1 打开链接，2 跳转原生页面，3 广告跳转（不支持，仅记录日志）
     *
     * @param type
     * @param subType
     * @param eventValue
     */
    public static void dispatchEvent(int type, int subType, String eventValue) {
        // Types other than 1, 2 and 3 fall through silently, the same as type 0.
        switch (type) {
            case 0:
                break;
            case 1:
                openUrl(subType, eventValue);
                break;
            case 2:
                openNewPage(eventValue);
                break;
            case 3:
                logUnsupportedSkip(subType, eventValue);
                break;
        }
    }
}
