/*
 * Requests one feed ad through TTAdNative and fills an AdCommon from it. loadAd first checks data,
 * both ids and runtime permissions, takes the accepted image size from AdPositionDistributor with
 * a 700 by 300 fallback, gets the native client from TTAdManagerHolder and asks for a single ad.
 * The listener fills from the first non-null ad via fillTouTiaoAd and calls onSuccess only when
 * that returns true, otherwise onFailed with NODATA. The three-argument constructor passes no
 * callback, so its result shows only in data and statistics.
 */
package com.dradenix.mjad.third;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.dradenix.mjad.base.data.AdIconInfo;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.network.ISDKRequestCallBack;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdPositionDistributor;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.permission.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

public class LoadTouTiaoAd {

    public LoadTouTiaoAd(Context context, String appKey, AdCommon data) {
        loadAd(context, appKey, data, null);
    }


    public LoadTouTiaoAd(Context context, String appKey, AdCommon data, ISDKRequestCallBack callBack){
        loadAd(context, appKey, data, callBack);

    }

    /**
     * Null in gives null out; the URL, width and height are copied as the SDK reports them.
     */
    private AdImageInfo toAdImageInfo(TTImage image) {
        if (image == null) {
            return null;
        }
        AdImageInfo adImageInfo = new AdImageInfo();
        adImageInfo.imageUrl = image.getImageUrl();
        adImageInfo.width = image.getWidth();
        adImageInfo.height = image.getHeight();
        return adImageInfo;
    }

    /**
     * Fills data from a feed ad and returns true only when a valid first image was found.
     * titleAsDescription makes the title double as the description.
     */
    private boolean fillTouTiaoAd(TTFeedAd ttFeedAd, AdCommon data, boolean titleAsDescription) {

        if (ttFeedAd != null && data != null) {
            data.ttFeedAd = ttFeedAd;
            if (!TextUtils.isEmpty(ttFeedAd.getTitle())) {
                data.title = ttFeedAd.getTitle();
            }

            if (titleAsDescription && !TextUtils.isEmpty(ttFeedAd.getTitle())) {
                data.description = ttFeedAd.getTitle();
            } else if (!TextUtils.isEmpty(ttFeedAd.getDescription())) {
                data.description = ttFeedAd.getDescription();
            }

            // The icon is skipped for the six dynamic-menu positions, for style 9, and when the ad
            // has no icon or an empty icon URL.
            if ((data.position != MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU
                    && data.position != MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_TWO
                    && data.position != MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_LOCAL
                    && data.position != MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT
                    && data.position != MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_RELAX
                    && data.position != MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_GAME)
                    && data.adStyle != 9 && ttFeedAd.getIcon() != null && !TextUtils.isEmpty(ttFeedAd.getIcon().getImageUrl())) {
                AdIconInfo adIconInfo = new AdIconInfo();
                adIconInfo.iconUrl = ttFeedAd.getIcon().getImageUrl();
                data.iconInfo = adIconInfo;
            }

            // Reset before the imagery check, so it is false even when the fill fails.
            data.isRecord = false;

            // Only image modes 2 through 5 can succeed; any other mode returns false after title,
            // description and icon were already written.
            switch (ttFeedAd.getImageMode()) {
                case 2:
                case 3:
                case 4:
                case 5:
                    if (ttFeedAd.getImageList() != null && ttFeedAd.getImageList().size() > 0) {
                        // Clearing the existing list keeps images from an earlier fill out of this
                        // one.
                        if (data.imageInfos != null) {
                            data.imageInfos.clear();
                        } else {
                            data.imageInfos = new ArrayList<>();
                        }
                        boolean isFirstImage = false;
                        for (TTImage ttImage : ttFeedAd.getImageList()) {
                            // imageInfo takes the first non-null valid image, while every image,
                            // including invalid or null ones, goes into imageInfos: for [invalid
                            // A, valid B], imageInfo is B and imageInfos is [A, B].
                            if (!isFirstImage && ttImage != null && ttImage.isValid()) {
                                data.imageInfo = toAdImageInfo(ttImage);
                                isFirstImage = true;
                            }
                            data.imageInfos.add(toAdImageInfo(ttImage));
                        }
                        // imageInfo is not cleared first, so a value it held before this call also
                        // yields true when no image here was valid.
                        return data.imageInfo != null;
                    }
                    // An empty or null image list ends here and the method returns false.
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    private void loadAd(Context context, final String appKey, final AdCommon data, final ISDKRequestCallBack callBack) {
        if (data == null || TextUtils.isEmpty(data.appId) || TextUtils.isEmpty(data.adRequeestId) || !hasRequiredPermissions(context)) {
            if (callBack != null) {
                callBack.onFailed(ERROR_CODE.NODATA, appKey);
            }
            return;
        }

        int[] sizes = AdPositionDistributor.getPositionSizes(data.adStyle);
        // A missing or short size array, for example one with a single element, is replaced by 700
        // by 300.
        if (sizes == null || sizes.length < 2) {
            sizes = new int[]{700,300};
        }

        // The application context is passed so the one-time manager setup is not tied to this
        // context; the app id is set again on every request.
        TTAdNative mTTAdNative = TTAdManagerHolder.getManager(AppDelegate.getAppContext()).setAppId(data.appId).createAdNative(context);
        mTTAdNative.loadFeedAd(new AdSlot.Builder()
                .setCodeId(data.adRequeestId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(sizes[0], sizes[1])
                .setAdCount(1)
                .build(), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if (data != null && data.position != null) {
                    AdStatistics.getInstance().setShowTypeEight(appKey, data.position.value);
                }
                if (callBack != null) {
                    callBack.onFailed(ERROR_CODE.NODATA, appKey);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list != null && list.size() > 0) {
                    TTFeedAd ttFeedAd = null;
                    // Null entries are skipped and later ads after the first non-null one are
                    // ignored.
                    for (TTFeedAd ad : list) {
                        if (ad != null) {
                            ttFeedAd = ad;
                            break;
                        }
                    }

                    if (ttFeedAd != null) {
                        boolean isFillSuccess = fillTouTiaoAd(ttFeedAd, data, false);
                        if (isFillSuccess) {
                            if (data.position != null) {
                                AdStatistics.getInstance().endThirdRequest(appKey, data.position.value, System.currentTimeMillis());
                            }

                            if (callBack != null) {
                                callBack.onSuccess(data, appKey);
                            }
                            return;
                        }
                    }
                }
                // Unlike onError, this failure path records no setShowTypeEight statistic.
                if (callBack != null) {
                    callBack.onFailed(ERROR_CODE.NODATA, appKey);
                }
            }
        });
    }

    /**
     * Before Marshmallow this returns true without checking; from Marshmallow on, every listed
     * permission must be granted, and READ_EXTERNAL_STORAGE is part of that list.
     */
    protected boolean hasRequiredPermissions(Context mContext) {
        String[] permissons;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            permissons = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        } else {
            permissons = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,};
        }
        return !DeviceTool.isMarshmallowOrLater() || EasyPermissions.hasPermissions(mContext, permissons);
    }
}
