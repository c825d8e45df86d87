/*
 * Controls one ad slot card. On bind it either creates a CommonAdView for the adPosition field and
 * listens for it turning visible or gone, or adopts a ready view from a map keyed by the card's
 * own position. Visibility changes show or hide the root and container, then report show state,
 * which depends on whether the card's position lies in the base class's adapter range.
 * onCreatedView must run before binding, because binding adds views to adContainer.
 */
package com.dradenix.mjweather.weather.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.entity.WeatherAdCard;
import com.dradenix.tool.log.MJLogger;

import java.util.Map;

public class WeatherAdViewControl extends MJWhetherViewControl<WeatherAdCard> {
    private View rootView;
    private RelativeLayout adContainer;
    /**
     * Subclasses set this in their constructors. While it is null, onBindViewData never creates an
     * ad view.
     */
    public AdCommonInterface.AdPosition adPosition;

    CommonAdView adView;

    public WeatherAdViewControl(Context context) {
        super(context);
    }


    /**
     * A null card is ignored. Only a bind that has adPosition set and no ad view yet creates one.
     * Every other bind only asks the existing view to reload its default ad, and does nothing if
     * no view exists.
     */
    @Override
    public void onBindViewData(final WeatherAdCard card) {

        if (card == null) {
            return;
        }

        if (adPosition != null && adView == null) {
            adView = new CommonAdView(getContext());
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // A visible callback reaches onAdGone with isVisible true and no type. A gone callback
            // passes its type with isVisible false.
            adView.showAdWithListener(adPosition, new AbsCommonViewVisibleListenerImpl(adView) {

                @Override
                public void onAdViewGone(MojiAdGoneType type) {
                    WeatherAdViewControl.this.onAdGone(type, false);
                }

                @Override
                public void onAdViewVisible() {
                    MJLogger.debug("sea", "sea----CommonAdView bottom  onBindViewData");
                    WeatherAdViewControl.this.onAdGone(null, true);
                }
            });
        } else {
            refreshAd();
        }

    }


    /**
     * Adopts a preloaded view only when none is held yet and the map has one for the card's
     * adPosition. Otherwise it falls back to onBindViewData, which uses the adPosition field
     * instead. A card with a null adPosition is ignored.
     */
    public void bindAdFromMap(Map<AdCommonInterface.AdPosition, CommonAdView> adViewMap, final WeatherAdCard card) {

        if (card == null)
            return;

        if (card.adPosition != null) {
            CommonAdView adView1 = adViewMap.get(card.adPosition);

            if (adView == null && adView1 != null) {

                MJLogger.debug("sea", "sea----CommonAdView middle  onBindViewData");
                long time = System.currentTimeMillis();
                adView = adView1;

                // A view can have only one parent, and Android's addView throws if the child is
                // still attached, so the view is detached from its previous container first.
                if (adView.getParent() != null)
                    if (adView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                adContainer.removeAllViews();
                adContainer.addView(adView1);

                // No visibility listener is attached on this path, so show state is reported at
                // once from the preloaded view's current visibility.
                if (adView1.getVisibility() == View.VISIBLE) {
                    MJLogger.debug("sea", "sea----CommonAdView middle  onBindViewData2");
                    rootView.setVisibility(View.VISIBLE);
                    adContainer.setVisibility(View.VISIBLE);
                    recordAdShow(true);
                } else {
                    recordAdShow(false);
                }
                MJLogger.debug("sea", "sea----CommonAdView middle  onBindViewData3 time:" + (System.currentTimeMillis() - time));
            } else {
                onBindViewData(card);
            }
        }
    }

    /**
     * isBind is passed through to the ad view. With a range of 3..8, position 5 calls
     * updateShowState with the current visibility, while position 9 calls refreshShowState(false,
     * true).
     */
    public void recordAdShow(boolean isBind) {
        if (adView != null) {
            if (getPosition() >= firstAdapterPos && getPosition() <= lastAdapterPos) {
                MJLogger.debug("sea", "sea---WeatherAdViewControl---recordShow--" + adPosition + "---" + getPosition() + "--mAdapterFirPos:" + firstAdapterPos + "--mAdapterLastPos:" + lastAdapterPos);
                adView.updateShowState(true, adView.getVisibility() == View.VISIBLE, isBind, true);
            } else {
                MJLogger.debug("sea", "sea---WeatherAdViewControl---!recordShow--" + adPosition + "---" + getPosition() + "--mAdapterFirPos:" + firstAdapterPos + "--mAdapterLastPos:" + lastAdapterPos);
                adView.refreshShowState(false, true);
            }
        }
    }


    private OnCloseAdListener closeListener;

    public void setOnCloseAdListener(OnCloseAdListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Returns early until onCreatedView has set the views and an ad view exists. Hiding on a gone
     * event also needs a close listener and a non-null type.
     */
    public void onAdGone(MojiAdGoneType type, boolean isVisible) {
        if (rootView == null || adContainer == null || adView == null)
            return;
        if (isVisible) {
            rootView.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            recordAdShow(true);
        } else {
            if (closeListener == null || type == null)
                return;

            // Only the normal and click-close types hide the card, and other gone types leave it
            // as it is. Only click-close passes this card's position to the listener.
            if (type.equals(MojiAdGoneType.GONE_WITH_NORMAL) || type.equals(MojiAdGoneType.GONE_WITH_CLICK_CLOSE)) {
                adContainer.setVisibility(View.GONE);
                rootView.setVisibility(View.GONE);
                if (type.equals(MojiAdGoneType.GONE_WITH_CLICK_CLOSE)) {
                    closeListener.onCloseAd(getPosition());
                }
                recordAdShow(false);
            }
        }
    }

    public void refreshAd() {
        if (adView != null)
            adView.loadDefaultAd();
    }

    @Override
    public void onViewPreloaded(View view) {

    }

    /**
     * Caches the root and the ad container used by every bind and visibility change. The layout
     * must contain a RelativeLayout with id rl_ad_view.
     */
    @Override
    protected void onCreatedView(View view) {
        rootView = view;
        adContainer = (RelativeLayout) view.findViewById(R.id.rl_ad_view);
    }

    /**
     * The flag is forwarded to applyVisibility on the ad view. Nothing happens before an ad view
     * exists.
     */
    public void setMuted(boolean setMuted) {
        if (adView != null)
            adView.applyVisibility(setMuted);
    }

    public void setVideoControlType(GDTVideoControlType type) {
        if (adView != null)
            adView.setVideoControlType(type);
    }

    public interface OnCloseAdListener {
        void onCloseAd(int position);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.homepage_weather_item_ad;
    }
}
