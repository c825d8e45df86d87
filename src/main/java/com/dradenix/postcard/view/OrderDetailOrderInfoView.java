/*
 * Shows an order's number, its creation time and, for any status other than 0, its payment method.
 * A copy button puts the displayed order number on the clipboard and logs a statistics event.
 * bindOrder fills the views from an OrderDetail and leaves them unchanged when given null.
 */
package com.dradenix.postcard.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.http.postcard.entity.OrderDetail;
import com.dradenix.postcard.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.ToastTool;

public class OrderDetailOrderInfoView extends FrameLayout {
    private TextView orderNumberText;
    private TextView orderTimeText;
    private LinearLayout paymentLayout;
    private TextView paymentMethodText;
    private TextView copyButton;

    public OrderDetailOrderInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.mjpostcard_view_order_detail_order_info, this);
        findViews();
        setupCopyListener();
    }

    private void setupCopyListener() {
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number back from the TextView rather than from a stored order, so it
                // copies whatever bindOrder last displayed, trimmed. Blank or missing text copies
                // nothing and logs outcome 2.
                CharSequence order = orderNumberText.getText();
                if (order != null && !TextUtils.isEmpty(order.toString().trim())) {
                    ClipData clip = ClipData.newPlainText("", order.toString().trim());
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(clip);
                    ToastTool.showMessage("复制成功");
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_COPY_ORDERNUMBER_CLICK, "1");
                } else {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_COPY_ORDERNUMBER_CLICK, "2");
                }
            }
        });
    }

    private void findViews() {
        orderNumberText = (TextView) findViewById(R.id.tv_order_number);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        paymentLayout = (LinearLayout) findViewById(R.id.ll_payment_method);
        paymentMethodText = (TextView) findViewById(R.id.tv_payment_method);
        copyButton = (TextView) findViewById(R.id.tv_copy);
    }

    public void bindOrder(OrderDetail orderDetail) {
        if (orderDetail != null) {
            orderNumberText.setText(orderDetail.order_no);
            orderTimeText.setText(orderDetail.create_time);
            updatePaymentMethod(orderDetail.order_status, orderDetail.pay_type);
        }
    }

    /**
     * Status 0 hides the whole payment row. Any other status shows it, with pay type 0 shown as
     * 微信, 1 as 支付宝, and any other value as blank text. For example, status 1 with pay type 5 shows
     * the row with an empty method.
     */
    public void updatePaymentMethod(int orderStatus, int payType) {
        if (orderStatus == 0) {
            paymentLayout.setVisibility(GONE);
            return;
        }
        paymentLayout.setVisibility(VISIBLE);
        String method = "";
        switch (payType) {
            case 0:
                method = "微信";
                break;
            case 1:
                method = "支付宝";
                break;
        }
        paymentMethodText.setText(method);
    }
}
