/*
 * Shows one coupon as a card inflated from a layout. The constructor looks up the child views
 * once, and bindCoupon fills them from a Coupon and picks the card background and check icon from
 * the selection flags. setSelected passes the selected state on to the icon as well.
 */
package com.dradenix.postcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.http.postcard.entity.Coupon;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.postcard.R;

public class CouponView extends FrameLayout {
    private TextView dateView;
    private TextView amountView;
    private TextView useThresholdView;
    private TextView descriptionView;
    private ImageView selectedIcon;
    private TextView titleView;

    /**
     * Delegates with defStyleAttr 0, so inflation and view lookup happen only in the
     * three-argument constructor.
     */
    public CouponView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.mjpostcard_view_coupon, this);
        amountView = (TextView) findViewById(R.id.tv_money);
        dateView = (TextView) findViewById(R.id.tv_time);
        useThresholdView = (TextView) findViewById(R.id.tv_use);
        descriptionView = (TextView) findViewById(R.id.tv_des);
        selectedIcon = (ImageView) findViewById(R.id.iv_selected);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Can be called again on the same view to rebind it. Every text, the icon visibility and the
     * background are set on each call, so nothing from a previous coupon remains. The icon shows
     * only when both flags are true: selected with showSelectedIcon false keeps the selected
     * background but hides the icon.
     */
    public void bindCoupon(Coupon coupon, boolean isSelected, boolean showSelectedIcon) {
        setBackgroundResource(isSelected ? R.drawable.mjpostcard_ic_coupon_bg_select : R.drawable.mjpostcard_ic_coupon_bg_unselet);
        titleView.setText(coupon.title);
        descriptionView.setText(coupon.description);
        // The range is built by plain string concatenation, so a null date prints as the text
        // null.
        dateView.setText(coupon.start_date + " - " + coupon.end_date);
        amountView.setText(GlobalUtils.formatDecimal(coupon.amount));
        useThresholdView.setText(coupon.use_threshold_description);
        selectedIcon.setVisibility(isSelected && showSelectedIcon ? VISIBLE : GONE);
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        selectedIcon.setSelected(isSelected);
    }
}
