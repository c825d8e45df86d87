/*
 * Chooses and builds the view for a slot of ads and passes the result to an outer observer.
 * filterAds reduces the input either to a same-module pair of style 9 or 10, ordered by index, or
 * to at most one single ad. createAdView sends a pair to an icon or image two-ad builder with this
 * presenter as its observer, and puts a single ad in a MultiChildView observed straight by the
 * outer observer. Visibility and display-state calls go to whichever view was built last, and the
 * close listener has to be set before createAdView.
 */
package com.dradenix.mjad.common.view.multi.builder;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewCloseListener;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.multi.AbsMultiViewVisibleListenerWithIndex;
import com.dradenix.mjad.common.view.multi.MultiChildView;
import com.dradenix.mjad.common.view.multi.interfaces.IMojiAdAbs;
import com.dradenix.mjad.common.view.multi.interfaces.IMojiAdPresenter;
import com.dradenix.mjad.common.view.multi.interfaces.IMultiVisibilityObserver;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public class MultiAdViewPresenter implements IMultiVisibilityObserver, IMojiAdPresenter {

    private List<AdCommon> ads;
    private Context context;
    /**
     * Counts show events from the current build and is reset by every createAdView call.
     */
    private int shownCount = 0;
    private IMultiVisibilityObserver observer;
    private AdViewCloseListener closeListener;
    private IMojiAdPresenter builder = null;
    private IMojiAdAbs currentView;
    private Object presenterConfig;

    public void setPresenterConfig(Object presenterConfig) {
        this.presenterConfig = presenterConfig;
    }

    public MultiAdViewPresenter(Context context, List<AdCommon> ads) {
        this.context = context;
        if (this.ads != null) {
            this.ads.clear();
        }
        // Filters the list up front; createAdView filters its own argument again and replaces this
        // list.
        this.ads = filterAds(ads);
    }

    private List<AdCommon> filterAds(List<AdCommon> ads) {
        if (ads == null || ads.size() == 0) {
            return null;
        }
        List<AdCommon> usableList = new ArrayList<>();
        // A pair is kept only when both ads exist, share style 9 or 10 and come from the same
        // module; a pair from two modules gives null.
        if (ads.size() == 2 && ads.get(0) != null && ads.get(1) != null && ads.get(0).adStyle == ads.get(1).adStyle && (ads.get(0).adStyle == 9 || ads.get(0).adStyle == 10)) {
            if (ads.get(0).module_index != ads.get(1).module_index) {
                return null;
            }
            if (ads.get(0).index > ads.get(1).index) {
                usableList.add(ads.get(1));
                usableList.add(ads.get(0));
            } else {
                usableList.addAll(ads);
            }
            return usableList;
        }
        // The loop keeps at most one ad, the first that is non-null, is not a style-8 ad with
        // videoType 0 from the self or third-API priority positions, and is not a pair style; the
        // result can be empty.
        for (int index = 0; index < ads.size(); index++) {
            AdCommon adCommon = ads.get(index);
            if (adCommon == null) {
                continue;
            }
            if ((adCommon.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY || adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY) && adCommon.adStyle == 8 && adCommon.videoType == 0) {
                continue;
            }
            int style = adCommon.adStyle;
            if (style == 9 || style == 10) {
                continue;
            }
            usableList.add(adCommon);
            break;
        }
        return usableList;
    }

    @Override
    public void setVisible(boolean isVisible) {
        if (currentView != null) {
            currentView.setVisible(isVisible);
        }
    }

    @Override
    public View createAdView(List<AdCommon> ads, IMultiVisibilityObserver observer, String stringId) {
        this.ads = filterAds(ads);
        this.observer = observer;
        View rootView = null;
        if (this.ads == null || this.ads.size() == 0) {
            // An empty result reports the slot as gone, so the observer must be non-null when
            // nothing usable remains.
            this.observer.onAdGone(MojiAdGoneType.GONE_WITH_NORMAL, 0, stringId);
            return null;
        }
        shownCount = 0;
        AdCommon adCommon = this.ads.get(0);
        if (adCommon == null) {
            return null;
        }
        if (observer != null && observer instanceof AbsMultiViewVisibleListenerWithIndex) {
            ((AbsMultiViewVisibleListenerWithIndex) observer).setIndex(adCommon.module_index);
        }
        // Style 9 gives a builder with a visible divider and style 10 one without; both get this
        // presenter as their observer so show events can be counted.
        if (adCommon.adStyle == 9 || adCommon.adStyle == 10) {
            if (adCommon.adStyle == 9) {
                builder = new DoubleIconAdViewBuilder(context);
                ((DoubleIconAdViewBuilder) builder).setCloseListener(closeListener);
            } else if (adCommon.adStyle == 10) {
                builder = new DoubleImgAdViewBuilder(context);
                ((DoubleImgAdViewBuilder) builder).setCloseListener(closeListener);
            }
            currentView = builder;
            return builder.createAdView(this.ads, this, stringId);
        }

        // In the single-ad path the child reports straight to the outer observer, so the counting
        // in onAdShown does not apply to it.
        MultiChildView childView = new MultiChildView(context);
        childView.setAdViewCloseListener(closeListener);
        childView.addObserver(observer);
        currentView = childView;
        childView.loadAds(this.ads, null, stringId);
        rootView = childView;
        return rootView;
    }

    @Override
    public void onAdGone(MojiAdGoneType adGoneType, int index, String stringId) {
        if (observer != null) {
            MJLogger.logVerbose("zdxicon", "  MultiAdViewPresenter   onGone  mIMultiAdViewShownListener");
            observer.onAdGone(adGoneType, index, stringId);
        }
    }

    @Override
    public void onAdShown(AbsAdStyleViewCreater viewHolder, int adHeight, String stringId) {
        // The outer observer hears about a show only once every kept ad has shown; for a pair that
        // is the second event, and any later events are not passed on.
        shownCount++;
        if (observer != null && ads != null && shownCount == ads.size()) {
            MJLogger.logVerbose("zdxicon", "  MultiAdViewPresenter   onVisible  mIMultiAdViewShownListener");
            observer.onAdShown(viewHolder, adHeight, stringId);
        }
    }


    @Override
    public void updateDisplayState(boolean isApp2Front, boolean isAppFront, boolean isScreenLight, boolean isUserTabCurrent) {
        // Goes only to the view from the latest createAdView call, and does nothing before the
        // first one.
        if (currentView != null) {
            currentView.updateDisplayState(isApp2Front, isAppFront, isScreenLight, isUserTabCurrent);
        }
    }


    public void setCloseListener(AdViewCloseListener listener) {
        this.closeListener = listener;
    }


}
