/*
 * Static helpers that read the signed-in account and the last stored location, build default
 * names, hold fixed spacings in pixels and start the picture, video and browser screens. Each read
 * goes to the account or location store at call time, with nothing cached here. Several methods
 * are plain aliases of another.
 */
package com.dradenix.newliveview.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.feed.VideoDetailsActivity;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.webview.BrowserActivity;

import java.util.ArrayList;

/**
 * Shared helpers of the live-view screens: the signed-in user, the last known place, the names
 * shown for users without a nick, the list spacings, and the screens a picture, video or link
 * opens.
 */
public class GlobalUtils {

    /**
     * Converted from dp to pixels once, when the class first loads, using the density of that
     * moment.
     */
    public static final int edgeSpacing = DeviceTool.dp2px(10);
    public static final int innerSpacing = DeviceTool.dp2px(5);
    public static final int paddingLeft = DeviceTool.dp2px(15);
    public static final int paddingRight = DeviceTool.dp2px(15);
    public static final int waterfallItemSpacing = DeviceTool.dp2px(5);
    public static final int waterfallItemMargin = DeviceTool.dp2px(5);
    public static final int waterfallPaddingStart = DeviceTool.dp2px(5);
    public static final int waterfallPaddingEnd = DeviceTool.dp2px(5);

    /** The name shown for a user who set no nick: the app's word for a user and the id. */
    public static String getDefaultNick(long snsId) {
        // For example, id 42 gives the prefix followed by "42".
        return "墨友" + snsId;
    }

    /**
     * Alias of getDefaultNick.
     */
    public static String defaultNickName(long snsId) {
        return getDefaultNick(snsId);
    }

    /**
     * Same result as getDefaultNick; the user's real nick is never consulted here.
     */
    public static String getDisplayName(long snsId) {
        return getDefaultNick(snsId);
    }

    private static UserInfo user() {
        return AccountProvider.getInstance().getUserInfo();
    }

    /**
     * Gives 0 when no one is signed in, when the id is empty, or when it does not parse as an int,
     * so callers cannot tell these cases apart.
     */
    public static int getSnsId() {
        UserInfo info = user();
        if (info == null || TextUtils.isEmpty(info.sns_id)) {
            return 0;
        }
        try {
            // An id above Integer.MAX_VALUE, such as "3000000000", throws and so returns 0.
            return Integer.parseInt(info.sns_id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getNickName() {
        UserInfo info = user();
        // Empty when signed out; a signed-in user's nick is returned as stored and may itself be
        // null.
        return info == null ? "" : info.nick;
    }

    public static String getFaceUrl() {
        UserInfo info = user();
        return info == null ? "" : info.face;
    }

    private static MJLocation lastLocation() {
        // Reads the stored history for the AMAP source rather than requesting a new fix, so the
        // place may be old.
        return HistoryLocationHelper.getHistoryLocation(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION);
    }

    public static double getLatitude() {
        MJLocation location = lastLocation();
        // 0 when no place is stored, which cannot be told apart from a real latitude of 0.
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLongitude() {
        MJLocation location = lastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    /** Opens the picture pager at index of the pictures. */
    public static void openPictureDetail(Activity activity, int index, ArrayList<ThumbPictureItem> pictures) {
        Intent intent = new Intent(activity, PictureDetailActivity.class);
        Bundle bundle = new Bundle();
        // The whole list and the start index go in one bundle; the index is not checked against
        // the list size.
        bundle.putParcelableArrayList("extra_data_thumb_picture_list", pictures);
        bundle.putInt("extra_data_target_position", index);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Alias of openPictureDetail.
     */
    public static void openPictureBrowser(Activity activity, int index, ArrayList<ThumbPictureItem> pictures) {
        openPictureDetail(activity, index, pictures);
    }

    public static void openVideo(Context context, long feedId, String videoUrl, int width, int height) {
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        Bundle bundle = new Bundle();
        // Id, url and size travel as separate extras of one bundle.
        bundle.putLong("feeddetail_feed_id", feedId);
        bundle.putString("feeddetail_feed_url", videoUrl);
        bundle.putInt("feeddetail_width", width);
        bundle.putInt("feeddetail_height", height);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openWebView(Context context, String title, String url) {
        // An empty or null url silently opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("target_url", url);
        context.startActivity(intent);
    }

    /**
     * Alias of openWebView.
     */
    public static void openLink(Context context, String title, String url) {
        openWebView(context, title, url);
    }
}
