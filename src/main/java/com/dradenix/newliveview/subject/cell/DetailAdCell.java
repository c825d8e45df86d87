/*
 * Shows a banner ad as one list row. The first bind requests ads for the thematic comment banner
 * position. Its visibility listener hides or shows the whole container when the ad view reports
 * gone or visible. A flag limits the request to once per cell object, while both view fields are
 * refreshed on every bind. recordShow forwards on-screen state to the ad view, but only after a
 * bind has set both views.
 */
package com.dradenix.newliveview.subject.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.config.AdCommonParamsBuilder;
import com.dradenix.mjad.common.view.multi.AbsMultiViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.multi.MultiAdView;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.log.MJLogger;

public class DetailAdCell extends BaseCell<Object> {
    private MultiAdView adView;
    /**
     * Cleared after the first request, so later binds of this same cell do not request ads again.
     */
    private boolean shouldLoadAd = true;
    private LinearLayout adContainer;

    public DetailAdCell(Object data) {
        super(data);
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        return new CustomViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_subject_detail_ad, parent, false));

    }

    @Override
    public void bindViewHolder(final CustomViewHolder holder, int viewType) {
        adView = (MultiAdView) holder.findView(R.id.multiadview);
        adContainer = (LinearLayout) holder.findView(R.id.rootview);
        if (shouldLoadAd) {
            MultiAdView multiAdView = adView;
            AdCommonParamsBuilder builder = new AdCommonParamsBuilder();
            builder.setAdPosition(AdCommonInterface.AdPosition.POS_THEMATIC_COMMENT_BANNER);
            builder.setMultiViewVisibleListener(new AbsMultiViewVisibleListenerImpl(adView) {
                @Override
                public void handleGone(MojiAdGoneType type) {
                    MJLogger.d("detailad", "  ----11 onAdViewGone  ");
                    // Reads the field when the callback fires, so the container from the latest
                    // bind is the one toggled.
                    if(adContainer != null) {
                        adContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void notifyVisible() {
                    MJLogger.d("detailad", "  ----11 onAdViewVisible  ");
                    if(adContainer != null) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
            multiAdView.requestAds(builder);
            shouldLoadAd = false;
        }

    }

    public void recordShow(boolean isShow) {
        MJLogger.d("detailad", "  ----  recordShow-"+isShow);
        // Before any bind both fields are null, so earlier calls are ignored.
        if(adView != null && adContainer != null) {
            adView.onShownChanged(isShow,true,false,true);
        }
    }

    /**
     * The value 9 differs from the other cells here (1, 2, 6, 7, 8), so each kind of row gets its
     * own view type.
     */
    @Override
    public int getViewType() {
        return 9;
    }
}
