/*
 * Shows a home-feed article ad from one AdCommon. When the ad's position stat asks for third-party
 * SDK priority, it first loads the ad through the partner's SDK loader and renders only after that
 * loader reports success. Otherwise it renders at once through the inherited loadAdList. A null
 * ad, a missing or unhandled partner, or a NODATA failure hides the view.
 */
package com.dradenix.mjad.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.network.ISDKRequestCallBack;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.third.LoadBaiduAd;
import com.dradenix.mjad.third.LoadGDTAd;
import com.dradenix.mjad.third.LoadTouTiaoAd;
import com.dradenix.tool.AppDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页feed广告
 *
 */

public class IndexArticleAdView extends CommonAdView {


    public IndexArticleAdView(Context context) {
        super(context);
    }

    public IndexArticleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexArticleAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds the last ad passed to showAd, including null, since it is set before any check.
     */
    public AdCommon currentAd;

    public void showAd(AdCommon adCommon, final AbsCommonViewVisibleListenerImpl listener, final String pageTag) {
        currentAd = adCommon;
        if (adCommon != null) {
            // A one-element list because loadAdList takes a list; both callbacks close over this
            // same list.
            final List<AdCommon> adList = new ArrayList<>();
            adList.add(adCommon);
            if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                loadThirdPartyAd(pageTag, adCommon, new ISDKRequestCallBack() {

                    @Override
                    public void onSuccess(AdCommon adCommon, String pageTag) {
                        loadAdList(adList, listener, pageTag);
                    }

                    @Override
                    public void onFailed(ERROR_CODE requestError, String pageTag) {
                        // Only NODATA hides the view; other errors leave its visibility as it was.
                        if (requestError == ERROR_CODE.NODATA) {
                            setVisibility(GONE);
                        }
                    }
                });
            } else {
                loadAdList(adList, listener, pageTag);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 通过adCommon来载入不同第三方广告平台的广告对象
     */


    private void loadThirdPartyAd(String pageTag, AdCommon adCommon, final ISDKRequestCallBack callback) {
        // A null ad or null partner ends in the same NODATA failure as an unhandled partner.
        ThirdAdPartener partener = adCommon != null ? adCommon.partener : null;
        if (partener != null) {
            switch (partener) {
                case PARTENER_BAIDU:
                    // The Baidu and GDT loaders get the application context, while the TouTiao
                    // loader gets this view's own context.
                    new LoadBaiduAd(AppDelegate.getAppContext(), pageTag, adCommon, callback);
                    break;
                case PARTENER_GDT:
                    new LoadGDTAd(AppDelegate.getAppContext(), pageTag, false, adCommon, callback);
                    break;
                case PARTENER_TOUTIAO:
                    new LoadTouTiaoAd(context, pageTag, adCommon, callback);
                    break;
                default:
                    // The failure is reported synchronously, so in these cases the view is already
                    // hidden when showAd returns.
                    callback.onFailed(ERROR_CODE.NODATA, pageTag);
                    break;
            }
        } else {
            callback.onFailed(ERROR_CODE.NODATA, pageTag);
        }
    }
}
