/*
 * Requests one native ad from the Baidu SDK for an AdCommon slot and copies the first response's
 * title, description, icon and imagery into that slot. The four-argument constructor checks the
 * ids, then loadSingleAd reports through ISDKRequestCallBack: onSuccess with the filled data only
 * when fillBaiduAd set imagery, otherwise onFailed with NODATA. The three-argument constructor
 * runs loadAdList with no list and no callback, so its outcome shows only in data and
 * AdStatistics. Both paths register data.appId with AdView before the request is made.
 */
package com.dradenix.mjad.third;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.dradenix.mjad.base.data.AdIconInfo;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.network.AdCommonRequestCallBack;
import com.dradenix.mjad.common.network.ISDKRequestCallBack;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdDispatcher;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public class LoadBaiduAd {

    /**
     * Constructing the object starts the request; a null data or an empty appId or adRequeestId
     * fails at once with NODATA and never reaches the SDK.
     */
    public LoadBaiduAd(Context context, String appKey, AdCommon data, ISDKRequestCallBack callBack) {
        if (data != null && !TextUtils.isEmpty(data.appId) && !TextUtils.isEmpty(data.adRequeestId)) {
            loadSingleAd(context, appKey, data, callBack);
        } else if (callBack != null) {
            callBack.onFailed(ERROR_CODE.NODATA, appKey);
        }
    }

    /**
     * Both the list and the callback are null here, so completion is observable only through the
     * mutated data and the statistics calls.
     */
    public LoadBaiduAd(Context context, String appKey, AdCommon data) {
        loadAdList(context, appKey, data, null, null);
    }

    /**
     * Returns true only when imagery was set: for adStyle 6 the response needs more than two
     * multi-pic URLs, and for any other style a non-empty single image URL. Title and description
     * are overwritten only by non-empty values, so earlier values survive empty fields. isSmallImg
     * makes the title double as the description; both callers in this class pass false.
     */
    private boolean fillBaiduAd(NativeResponse baiduNativeManager, AdCommon data, boolean isSmallImg) {
        if (baiduNativeManager != null && data != null) {
            data.baiduAd = baiduNativeManager;
            if (!TextUtils.isEmpty(baiduNativeManager.getTitle())) {
                data.title = baiduNativeManager.getTitle();
            }

            if (isSmallImg) {
                if (!TextUtils.isEmpty(baiduNativeManager.getTitle())) {
                    data.description = baiduNativeManager.getTitle();
                }
            } else if (!TextUtils.isEmpty(baiduNativeManager.getDesc())) {
                data.description = baiduNativeManager.getDesc();
            }

            // No icon is attached for dynamic-menu positions or for style 9, even when the
            // response has an icon URL.
            if (!AdDispatcher.isDynamicMenuPosition(data.position) && data.adStyle != 9 && !TextUtils.isEmpty(baiduNativeManager.getIconUrl())) {
                AdIconInfo adIconInfo = new AdIconInfo();
                adIconInfo.iconUrl = baiduNativeManager.getIconUrl();
                data.iconInfo = adIconInfo;
            }

            // isRecord is reset before the imagery check, so it is false even when this method
            // returns false.
            data.isRecord = false;
            if (data.adStyle == 6) {
                // More than two means at least three URLs; with exactly two, the style-6 branch
                // falls through to return false and imageInfos is left as it was.
                if (baiduNativeManager.getMultiPicUrls() != null && baiduNativeManager.getMultiPicUrls().size() > 2) {
                    data.imageInfos = new ArrayList<>();
                    for (String strImage : baiduNativeManager.getMultiPicUrls()) {
                        if (!TextUtils.isEmpty(strImage)) {
                            AdImageInfo adImageInfo = new AdImageInfo();
                            adImageInfo.imageUrl = strImage;
                            data.imageInfos.add(adImageInfo);
                        }
                    }
                    // The size check runs on the raw list, so true is returned however many of its
                    // URLs were empty and skipped.
                    return true;
                }
            } else {
                if (!TextUtils.isEmpty(baiduNativeManager.getImageUrl())) {
                    AdImageInfo adImageInfo = new AdImageInfo();
                    adImageInfo.imageUrl = baiduNativeManager.getImageUrl();
                    data.imageInfo = adImageInfo;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each listener outcome ends in one callback call when callBack is non-null; every failure
     * path records setShowTypeEight when data has a position, and success records endThirdRequest
     * with the current time before onSuccess.
     */
    private void loadSingleAd(Context context, final String appKey, final AdCommon data, final ISDKRequestCallBack callBack) {
        AdView.setAppSid(context, data.appId);
        new BaiduNative(context, data.adRequeestId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode i) {
                MJLogger.info("LoadBaiduAd", "onNativeFail reason:");
                if (data != null && data.position != null) {
                    AdStatistics.getInstance().setShowTypeEight(appKey, data.position.value);
                }
                if (callBack != null) {
                    callBack.onFailed(ERROR_CODE.NODATA, appKey);
                }
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // Only the first response is used. onSuccess fires only when usable imagery was set.
                if (list != null && list.size() > 0) {
                    // filled stays false when the first element is null, so the load counts as
                    // failed even if later elements are non-null.
                    boolean filled = false;
                    if (data != null) {
                        NativeResponse nativeResponse = list.get(0);
                        if(nativeResponse != null){
                        filled = fillBaiduAd(nativeResponse, data, false);
                        }

                    }
                    if (data != null && filled) {
                        if (data.position != null) {
                            AdStatistics.getInstance().endThirdRequest(appKey, data.position.value, System.currentTimeMillis());
                        }
                        if (callBack != null) {
                            callBack.onSuccess(data, appKey);
                        }
                    } else {
                        // data is null or has no usable imagery in this branch, so the
                        // request is reported as failed.
                        if (data != null && data.position != null) {
                            AdStatistics.getInstance().setShowTypeEight(appKey, data.position.value);
                        }

                        if (callBack != null) {
                            callBack.onFailed(ERROR_CODE.NODATA, appKey);
                        }
                    }
                } else {
                    if (data != null && data.position != null) {
                        AdStatistics.getInstance().setShowTypeEight(appKey, data.position.value);
                    }
                    if (callBack != null) {
                        callBack.onFailed(ERROR_CODE.NODATA, appKey);
                    }
                }
            }
        }).makeRequest(new RequestParameters.Builder().downloadAppConfirmPolicy(1).build());
    }

    /**
     * data must be non-null because data.appId is read before any of the listener's checks. adList
     * is handed to onResult unchanged; from the constructor it is null.
     */
    private void loadAdList(Context context, final String appKey, final AdCommon data, final List<AdCommon> adList, final AdCommonRequestCallBack callBack) {
        AdView.setAppSid(context, data.appId);
        new BaiduNative(context, data.adRequeestId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode i) {
                MJLogger.info("LoadBaiduAd", "onNativeFail reason:");
                if (data != null && data.position != null) {
                    AdStatistics.getInstance().setShowTypeEight(appKey, data.position.value);
                }
                if (callBack != null) {
                    callBack.onFailure(ERROR_CODE.NODATA, appKey);
                }
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                if (list != null && list.size() > 0) {
                    if (data != null) {
                        NativeResponse nativeResponse = list.get(0);
                        if(nativeResponse != null) {
                            // The fill result is ignored, so a non-empty response list reaches
                            // onResult even when no imagery was set.
                            fillBaiduAd(nativeResponse, data, false);
                        }
                    }
                    if (data != null) {
                        if (data.position != null) {
                            AdStatistics.getInstance().endThirdRequest(appKey, data.position.value, System.currentTimeMillis());
                        }
                        if (callBack != null) {
                            callBack.onResult(adList, appKey);
                        }
                    } else {
                        if (data != null && data.position != null) {
                            AdStatistics.getInstance().setShowTypeEight(appKey, data.position.value);
                        }

                        if (callBack != null) {
                            callBack.onFailure(ERROR_CODE.NODATA, appKey);
                        }
                    }
                } else {
                    if (data != null && data.position != null) {
                        AdStatistics.getInstance().setShowTypeEight(appKey, data.position.value);
                    }
                    if (callBack != null) {
                        callBack.onFailure(ERROR_CODE.NODATA, appKey);
                    }
                }
            }
        }).makeRequest(new RequestParameters.Builder().downloadAppConfirmPolicy(1).build());
    }
}
