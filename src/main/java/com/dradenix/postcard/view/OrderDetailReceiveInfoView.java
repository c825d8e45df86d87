/*
 * Fills the receiver and sender lines of an order's detail screen from a bound OrderDetail.
 * Receiver fields are written as they come. The sender part picks among three gray placeholder
 * texts depending on which of name and phone are empty, and it hides the phone line only when both
 * are empty.
 */
package com.dradenix.postcard.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.http.postcard.entity.OrderDetail;
import com.dradenix.postcard.R;

/**
 * 收货信息
 */

public class OrderDetailReceiveInfoView extends FrameLayout {

    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private TextView receiverAddressText;
    private TextView senderNameText;
    private TextView senderPhoneText;

    public OrderDetailReceiveInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.mjpostcard_view_order_detail_recive, this);
        findViews();
    }

    private void findViews() {
        receiverNameText = findViewById(R.id.tv_receiver_name);
        receiverPhoneText = findViewById(R.id.tv_receiver_phone);
        receiverAddressText = findViewById(R.id.tv_receiver_address);
        senderNameText = findViewById(R.id.tv_sender_name);
        senderPhoneText = findViewById(R.id.tv_sender_phone);
    }

    public void bindData(OrderDetail orderDetail) {
        if (orderDetail == null) {
            return;
        }
        receiverNameText.setText("收件人：" + orderDetail.receive_name);
        receiverPhoneText.setText(orderDetail.receive_mobile);
        // City name and street address are joined with no separator, and a null field shows as the
        // text null.
        receiverAddressText.setText("收货地址：" + orderDetail.receive_city_name + orderDetail.receive_address);


        // When both sender fields are empty, the name line shows a gray not-filled marker and the
        // phone line is hidden.
        if(TextUtils.isEmpty(orderDetail.send_name) && TextUtils.isEmpty(orderDetail.send_mobile)) {
            // Html.fromHtml turns the font tag into a color span, so only the placeholder word is
            // gray while the label prefix keeps the normal color.
            senderNameText.setText(Html.fromHtml(String.format("发件人 ：<font color=\"#999999\">%s</font>", "未填写")));
            senderPhoneText.setVisibility(GONE);
        } else {
            // Here at least one sender field is set; a missing one gets its own gray placeholder
            // while the other shows its value.
            if(!TextUtils.isEmpty(orderDetail.send_name)) {
                senderNameText.setText("发件人：" + orderDetail.send_name);
            } else {
                senderNameText.setText(Html.fromHtml(String.format("发件人 ：<font color=\"#999999\">%s</font>", "未填写姓名")));
            }
            // Visibility is reset because an earlier bind with no sender data may have hidden the
            // phone line.
            senderPhoneText.setVisibility(VISIBLE);
            if(!TextUtils.isEmpty(orderDetail.send_mobile)) {
                senderPhoneText.setText(orderDetail.send_mobile);
            }else {
                senderPhoneText.setText(Html.fromHtml(String.format("<font color=\"#999999\">%s</font>", "未填写电话")));
            }
        }
    }
}
