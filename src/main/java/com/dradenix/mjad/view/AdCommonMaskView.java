/*
 * Style-one mask: setView inflates the style-one layout and binds the close, open-VIP, tip, mask
 * and centre spacer views, so AbsAdMaskView's listeners, sizing and fades act on them.
 */
package com.dradenix.mjad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;

public class AdCommonMaskView extends AbsAdMaskView {
    public AdCommonMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AdCommonMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    void setView(Context context) {
        LayoutInflater from = LayoutInflater.from(context);
        // Inflates straight into this view, so the findViewById calls below search the new
        // children.
        from.inflate(R.layout.moji_ad_mask_style_one, this);
        mCloseButton = (TextView) findViewById(R.id.tvCloseAd);
        mOpenVipButton = (TextView) findViewById(R.id.tvOpenVip);
        mTipText = (TextView) findViewById(R.id.tvOpenVipTip);
        mMaskView = (RelativeLayout) findViewById(R.id.rl_mask_view);
        mCenterFillView = findViewById(R.id.center_fillView);
        mMaskView.setOnClickListener(null);

    }


}
