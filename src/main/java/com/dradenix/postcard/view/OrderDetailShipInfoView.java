/*
 * Shows an order's shipping entry and makes the whole view open the logistics screen. bindShip
 * hides the view when there is no order or no ship data. Otherwise it fills the status text and
 * the optional time, then attaches a click listener that logs an event and starts
 * LogisticsActivity with the given logistics id.
 */
package com.dradenix.postcard.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.http.postcard.entity.OrderDetail;
import com.dradenix.postcard.R;
import com.dradenix.postcard.ui.LogisticsActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

/**
 * 发货信息
 */

public class OrderDetailShipInfoView extends FrameLayout {

    private TextView contextText;
    private TextView timeText;

    public OrderDetailShipInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.mjpostcard_view_order_detail_ship, this);
        findViews();
        init();
    }

    private void init() {
    }

    private void findViews() {
        contextText = findViewById(R.id.tv_context);
        timeText = findViewById(R.id.tv_time);
    }

    public void bindShip(final String logisticsId, OrderDetail orderDetail) {
        if (orderDetail == null || orderDetail.ship == null) {
            // Nothing in this class makes the view visible again, so a later bind with ship data
            // leaves it hidden once this branch has run.
            setVisibility(GONE);
            return;
        }

        contextText.setText(orderDetail.ship.context);
        // The time line is hidden when the time is null or empty, and shown again otherwise, so
        // rebinding restores it.
        if (!TextUtils.isEmpty(orderDetail.ship.time)) {
            timeText.setVisibility(VISIBLE);
            timeText.setText(orderDetail.ship.time);
        } else {
            timeText.setVisibility(GONE);
        }


        // Each bind replaces the previous listener. The id is captured from this call, so a click
        // uses the latest logisticsId, which may be null.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().logEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_LOGISTICS_CLICK);
                Intent intent = new Intent(getContext(),LogisticsActivity.class);
                // The id travels in the intent extra under the key key_id.
                intent.putExtra("key_id",logisticsId);
                getContext().startActivity(intent);
            }
        });
    }
}
