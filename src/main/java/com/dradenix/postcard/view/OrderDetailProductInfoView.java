/*
 * Fills an order-detail product card. bindData loads the first postcard's front and back images
 * through Picasso at a fixed 126 by 83 dp size. It writes each fee as a yuan string with two
 * decimals, sets the pay label from the order status and shows the refund note only when
 * refund_status is 1. bindData also keeps the order in a field that the image click handler reads
 * later. Tapping either image opens a full-screen preview of that side, so a tap before any
 * non-null bind does nothing.
 */
package com.dradenix.postcard.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.http.postcard.entity.OrderDetail;
import com.dradenix.http.postcard.entity.PostCard;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.newliveview.dynamic.PreViewImageActivity;
import com.dradenix.postcard.R;
import com.dradenix.prelollipop.ActivityTransitionLauncher;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * 商品信息
 */

public class OrderDetailProductInfoView extends FrameLayout implements View.OnClickListener {
    private ImageView frontImage;
    private ImageView backImage;
    private TextView pricePlace;
    private TextView priceText;
    private TextView refundText;
    private TextView expressText;
    private TextView couponText;
    private TextView payLabelText;
    private TextView payText;
    /**
     * Last order passed to bindData; openPreview reads its first postcard from here, and it stays
     * null until a non-null order is bound.
     */
    private OrderDetail orderDetail;

    public OrderDetailProductInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view before findViews, because the lookups search
        // this view's children. Listeners come last since they need the found image views.
        inflate(context, R.layout.mjpostcard_view_order_detail_product, this);
        findViews();
        setClickListeners();
    }

    private void setClickListeners() {
        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    private void findViews() {
        frontImage = findViewById(R.id.iv_front);
        backImage = findViewById(R.id.iv_background);
        pricePlace = findViewById(R.id.tv_product_price_place);
        priceText = findViewById(R.id.tv_product_price);
        refundText = findViewById(R.id.tv_Refund);
        expressText = findViewById(R.id.tv_express);
        couponText = findViewById(R.id.tv_coupon);
        payLabelText = findViewById(R.id.tv_pay_label);
        payText = findViewById(R.id.tv_pay);
    }

    public void bindData(OrderDetail orderDetail) {
        if (orderDetail == null) {
            return;
        }
        this.orderDetail = orderDetail;
        // Target size in pixels for both thumbnails; Picasso scales each bitmap to it, so front
        // and back share the same 126 by 83 dp box.
        int width = DeviceTool.dpToPx(126.0F);
        int height = DeviceTool.dpToPx(83.0F);
        // Images load only when the list has a non-null first entry. Otherwise the image views
        // keep what they showed before, while the price fields below are still updated.
        if (orderDetail.postcard_list != null && !orderDetail.postcard_list.isEmpty() && orderDetail.postcard_list.get(0) != null) {
            RequestCreator creator = Picasso.with(getContext()).load(orderDetail.postcard_list.get(0).postcard_front_url);
            creator.resize(width, height);
            // One drawable serves both as the placeholder while loading and as the error image if
            // a URL fails.
            int defaultValue = R.drawable.waterfall_item_default_1;
            creator.placeholder(defaultValue);
            creator.error(defaultValue);
            creator.into(frontImage);
            RequestCreator creator1 = Picasso.with(getContext()).load(orderDetail.postcard_list.get(0).postcard_back_url);
            creator1.resize(width, height);
            creator1.placeholder(defaultValue);
            creator1.error(defaultValue);
            creator1.into(backImage);
        }
        // Both price views get the same total_fee text. Every amount is prefixed with the yuan
        // sign and formatted to two decimals, so 12.5 shows as ￥12.50 if GlobalUtils pads zeros.
        pricePlace.setText("￥" + GlobalUtils.formatWithDecimals(orderDetail.total_fee, 2));
        priceText.setText("￥" + GlobalUtils.formatWithDecimals(orderDetail.total_fee, 2));
        expressText.setText("￥" + GlobalUtils.formatWithDecimals(orderDetail.postage_fee, 2));
        couponText.setText("￥" + GlobalUtils.formatWithDecimals(orderDetail.coupon_fee, 2));
        setPayLabel(orderDetail.order_status);
        payText.setText("￥" + GlobalUtils.formatWithDecimals(orderDetail.order_fee, 2));
        // The refund note shows only for refund_status 1; any other value, including 0, hides it.
        refundText.setVisibility(orderDetail.refund_status == 1 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // The back image has the id iv_background, so it maps to the back side of the card.
        if (v.getId() == R.id.iv_front) {
            openPreview(false);
        } else if (v.getId() == R.id.iv_background) {
            openPreview(true);
        }
    }

    /**
     * 状态0需支付；1实际支付
     */
    public void setPayLabel(int status) {
        // The label is left unchanged if its view was not found. Status 0 gives the to-pay label,
        // and every other value, not only 1, gives the actually-paid label.
        if (payLabelText != null) {
            payLabelText.setText(status == 0 ? "需支付" : "实际支付");
        }
    }

    private void openPreview(boolean isBack) {
        // Same guard as in bindData: with no bound order or no first postcard, the tap does
        // nothing.
        if (orderDetail == null || orderDetail.postcard_list == null || orderDetail.postcard_list.isEmpty() || orderDetail.postcard_list.get(0) == null) {
            return;
        }

        PostCard card = orderDetail.postcard_list.get(0);

        if (isBack) {
            // A side without a URL is not previewed, and no event is logged.
            if (TextUtils.isEmpty(card.postcard_back_url)) {
                return;
            }
            // The chosen side's URL is written into the url field of the PostCard held by
            // orderDetail, so that object itself changes. The launcher reads this url below.
            card.url = card.postcard_back_url;
        } else {
            if (TextUtils.isEmpty(card.postcard_front_url)) {
                return;
            }
            card.url = card.postcard_front_url;
        }

        // The preview screen takes a list and a start position; here it gets a one-item list
        // opened at position 0.
        ArrayList<PostCard> imageList = new ArrayList<>();
        imageList.add(card);

        Intent intent = new Intent(getContext(), PreViewImageActivity.class);
        // The 5 is only an initial capacity; two entries are put.
        final Bundle transitionArgs = new Bundle(5);
        transitionArgs.putParcelableArrayList("extra_data_picture_list", imageList);
        transitionArgs.putInt("extra_data_position", 0);
        intent.putExtras(transitionArgs);

        // The cast requires this view's context to be an Activity; any other context type throws
        // ClassCastException here.
        final ActivityTransitionLauncher launcher = ActivityTransitionLauncher.from((Activity) getContext());
        // The tapped image view is the transition source, chosen by the same flag as the URL.
        launcher.setSourceView(isBack ? backImage : frontImage);
        launcher.setImageUrl(card.url);
        launcher.setFullscreen();
        launcher.setLegacyMode();
        launcher.start(intent);

        // The click is logged only after the preview is launched; the early returns above log
        // nothing.
        EventManager.getInstance().logEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_BIG_CLICK);
    }
}
