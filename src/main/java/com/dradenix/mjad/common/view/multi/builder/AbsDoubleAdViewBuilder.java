/*
 * Lays out two ads side by side in one inflated layout, each in its own MultiChildView.
 * createAdView inflates the layout, binds the child views and the outer observer, then hands each
 * child one ad. The builder registers itself as observer of both children, so each child's show
 * and gone events pass through it to the outer observer. While passing show events on, it keeps
 * the tallest reported ad height and sizes the shared mask to it. setCloseListener has to be
 * called before createAdView, because bindViews copies the listener into the children at that
 * point.
 */
package com.dradenix.mjad.common.view.multi.builder;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewCloseListener;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.multi.MultiChildView;
import com.dradenix.mjad.common.view.multi.interfaces.IMultiVisibilityObserver;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.view.AdCommonMaskView;
import com.dradenix.mjad.view.IAbstractMask;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsDoubleAdViewBuilder extends BaseAdViewBuilder implements IMultiVisibilityObserver {
    /**
     * Grows only; it holds the largest ad height either child has reported so far.
     */
    protected int maxHeight;
    private IMultiVisibilityObserver observer;
    private AdViewCloseListener closeListener;
    private MultiChildView leftAdView, rightAdView;
    protected AdCommonMaskView maskView;
    protected View dividerLine;
    private View rootView;

    public AbsDoubleAdViewBuilder(Context context) {
        super(context);
    }


    @Override
    public void setVisible(boolean isVisible) {
        // Both children receive the same visibility, so the pair is always shown or hidden
        // together.
        if (leftAdView != null) {
            leftAdView.setVisible(isVisible);
        }
        if (rightAdView != null) {
            rightAdView.setVisible(isVisible);
        }
    }

    @Override
    public View createAdView(List<AdCommon> ads, IMultiVisibilityObserver observer, String stringId) {
        this.rootView = inflateLayout(R.layout.moji_ad_double_icon_layout);
        bindViews(rootView, observer);
        bindAds(ads, maskView, stringId);
        return rootView;
    }

    @Override
    public void onAdGone(MojiAdGoneType adGoneType, int index, String stringId) {
        if (observer != null) {
            observer.onAdGone(adGoneType, index, stringId);
        }

    }

    @Override
    public void onAdShown(AbsAdStyleViewCreater viewHolder, int adHeight, String stringId) {
        MJLogger.logVerbose("zdxicon", " ----  AbsDoubleAdViewBuilder --  height-" + adHeight);
        // Example: heights of 100 and then 120 give a mask height of 120 plus 1.5 dp in pixels,
        // and a later 90 changes nothing.
        if (adHeight > maxHeight) {
            maxHeight = adHeight;
            if (maskView != null) {
                MJLogger.logVerbose("zdxicon", " ----  setMultiMaxHeight --  height-" + adHeight);
                maskView.setMultiMaxHeight(maxHeight + DeviceTool.dpToPx(1.5f));
            }
        }
        if (this.observer != null) {
            observer.onAdShown(viewHolder, adHeight, stringId);
        }
    }


    @Override
    public void updateDisplayState(boolean isApp2Front, boolean isAppFront, boolean isScreenLight, boolean isUserTabCurrent) {
        if (leftAdView != null) {
            leftAdView.updateDisplayState(isApp2Front, isAppFront, isScreenLight, isUserTabCurrent);
        }
        if (rightAdView != null) {
            rightAdView.updateDisplayState(isApp2Front, isAppFront, isScreenLight, isUserTabCurrent);
        }

    }


    public void bindAds(List<AdCommon> adCommons, IAbstractMask InfoWindowMaskView, String resPosID) {
        // Fewer than two ads always counts as gone, and more than two also counts as gone when an
        // observer is set; with no observer, only the first two ads are used.
        if (adCommons == null || adCommons.size() < 2 || (adCommons.size() != 2 && observer != null)) {
            if (observer != null) {
                observer.onAdGone(MojiAdGoneType.GONE_WITH_NORMAL, 0, resPosID);
            }
            return;
        }

        if (adCommons.get(0) == null || adCommons.get(1) == null) {
            if (observer != null) {
                observer.onAdGone(MojiAdGoneType.GONE_WITH_NORMAL, 0, resPosID);
            }
            return;
        }

        List<AdCommon> adsLeft = new ArrayList<>();
        List<AdCommon> adsRight = new ArrayList<>();

        // The ad with the lower index goes to the left child, so ads with indexes 3 and 1 put the
        // index-1 ad on the left.
        if (adCommons.get(0).index < adCommons.get(1).index) {
            adsLeft.add(adCommons.get(0));
            adsRight.add(adCommons.get(1));
        } else {
            adsLeft.add(adCommons.get(1));
            adsRight.add(adCommons.get(0));
        }
        // The instanceof test is false when maskView is null, so the children then get no mask.
        leftAdView.loadAds(adsLeft, (maskView instanceof IAbstractMask) ? maskView : null, resPosID);
        rightAdView.loadAds(adsRight, (maskView instanceof IAbstractMask) ? maskView : null, resPosID);

    }

    public void setCloseListener(AdViewCloseListener listener) {
        this.closeListener = listener;
    }

    public void bindViews(View rootView, IMultiVisibilityObserver observer) {
        leftAdView = (MultiChildView) rootView.findViewById(R.id.left_ad_view);
        rightAdView = (MultiChildView) rootView.findViewById(R.id.right_ad_view);
        dividerLine = rootView.findViewById(R.id.v_divider_line);
        this.observer = observer;
        maskView = (AdCommonMaskView) rootView.findViewById(R.id.abs_ad_mask_view);
        // Children report to this builder only when an outer observer exists, because there would
        // otherwise be no one to forward the events to.
        if (this.observer != null && leftAdView != null && rightAdView != null) {
            leftAdView.addObserver(this);
            rightAdView.addObserver(this);
        }
        // Copies whatever listener is set at this moment; a later setCloseListener call does not
        // reach the children.
        leftAdView.setAdViewCloseListener(closeListener);
        rightAdView.setAdViewCloseListener(closeListener);
    }

}
