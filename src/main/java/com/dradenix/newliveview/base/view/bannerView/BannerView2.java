/*
 * A second banner pager with no behaviour of its own; everything comes from BannerView.
 */
package com.dradenix.newliveview.base.view.bannerView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The second banner pager of the near-live screen; it behaves as BannerView.
 */
public class BannerView2 extends BannerView {

    public BannerView2(Context context) {
        super(context);
    }

    public BannerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
