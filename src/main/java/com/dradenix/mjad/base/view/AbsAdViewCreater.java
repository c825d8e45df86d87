/*
 * Base for ad view builders: it inflates layouts and, for ads AdUtil.isGdtAd accepts, wraps the
 * inflated view in a NativeAdContainer with a fixed id.
 */
package com.dradenix.mjad.base.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dradenix.mjad.R;
import com.dradenix.mjad.util.AdUtil;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public abstract class AbsAdViewCreater<T> implements AdViewCreater<T> {
    public Context context;
    public boolean attached;
    LayoutInflater inflater;

    /**
     * Stores the application context for building containers but inflates with the passed context.
     * A null context leaves both fields null, so later inflate calls fail.
     */
    public AbsAdViewCreater(Context context) {
        if (context == null)
            return;
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    public View inflateLayout(int layoutResId) {
        if (layoutResId <= 0) {
            throw new IllegalStateException("Please check your layout id in getResLayoutId() method");
        }
        return inflater.inflate(layoutResId, null);
    }

    /**
     * A layout id of 0 or less throws IllegalStateException instead of inflating.
     */
    public View inflateAdView(T ad, int layoutResId) {
        if (layoutResId <= 0) {
            throw new IllegalStateException("Please check your layout id in getResLayoutId() method");
        }
        View adView = inflater.inflate(layoutResId, null);
        if (AdUtil.isGdtAd(ad)) {
            //用GDTNativeAdContainer 包住 adView（传入的广告View），并且记得设置该容器的id
            NativeAdContainer gdtContainer = new NativeAdContainer(context);
            gdtContainer.setId(R.id.gdt_ad_container);
            gdtContainer.addView(adView);
            // The view was inflated without a parent, so it has no params of its own. They are
            // read after addView, which supplies the container's defaults; the code casts them to
            // FrameLayout params and centres the view.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            adView.setLayoutParams(lp);
            adView = gdtContainer;
        }
        return adView;
    }
}
