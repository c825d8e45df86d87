/*
 * Shows an order's status heading and a line of text below it, both chosen in bindOrder from the
 * order status. For status 0 with time left, it starts a one-second CountDownTimer that rewrites
 * the text on each tick and, on finishing, marks the order closed and posts an OrderDisabledEvent
 * to the EventBus. For status 3, a copy button puts the shipping number on the clipboard and logs
 * a statistics event. A timer runs until it finishes, until the next bindOrder, or until
 * cancelTimer is called.
 */
package com.dradenix.postcard.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.http.postcard.entity.OrderDetail;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.OrderDisabledEvent;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.ToastTool;

import org.greenrobot.eventbus.EventBus;

public class OrderDetailExpressInfoView extends FrameLayout {
    private TextView statusText;
    private TextView describeText;
    private TextView copyExpressView;
    /**
     * The last bound order. The copy listener reads ship_no from it at click time.
     */
    private OrderDetail orderDetail;
    private TimeCount timer;
    /**
     * The last bound order's number; each TimeCount keeps its own copy to report on finish.
     */
    private static String orderNo;
    /**
     * Status headings from the order_status array, indexed directly by the status number in
     * bindOrder.
     */
    private String[] statusNames;

    public OrderDetailExpressInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.mjpostcard_view_order_detail_express, this);
        statusNames = getResources().getStringArray(R.array.order_status);
        findViews();
        setupCopyListener();
    }

    /**
     * The first three parts returned by DateUtils.splitDuration are printed zero-padded with the
     * hour, minute and second labels. For example, parts 1, 5 and 9 give " 01 时 05分 09秒 ".
     */
    private static String formatCountdown(long expireTime) {
        StringBuilder sb = new StringBuilder();
        long[] ts = DateUtils.splitDuration(expireTime);
        sb.append(" ").append(String.format("%02d", ts[0])).append(" 时 ").append(String.format("%02d", ts[1])).append("分 ").append(String.format("%02d", ts[2])).append("秒 ");
        return sb.toString();
    }

    private void setupCopyListener() {
        copyExpressView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only when an order is bound and it has a shipping number. Both outcomes
                // log the same event tag, with 1 for a copy and 2 otherwise.
                if (orderDetail != null && !TextUtils.isEmpty(orderDetail.ship_no)) {
                    ClipData clip = ClipData.newPlainText("", orderDetail.ship_no);
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(clip);
                    ToastTool.showMessage("复制成功");
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_COPY_CLICK, "1");
                } else {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_COPY_CLICK, "2");
                }
            }
        });
    }

    private void findViews() {
        statusText = (TextView) findViewById(R.id.tv_order_status);
        describeText = (TextView) findViewById(R.id.tv_order_status_describe);
        copyExpressView = (TextView) findViewById(R.id.tv_copy_express_code);
    }

    public void bindOrder(OrderDetail orderDetail) {
        if (orderDetail != null) {
            this.orderDetail = orderDetail;
            // Stops the previous countdown first, so an earlier order's timer cannot overwrite
            // this order's text or post its own expiry event.
            cancelTimer();
            // The field is static, so every instance shares it. The timer takes its own copy
            // below, so a later bind cannot change which order the timer reports.
            orderNo = orderDetail.order_no;
            int status = orderDetail.order_status;
            String status_describe = "";
            switch (status) {
                case 0:
                    // expire_time is used as milliseconds remaining: it sets both the timer's
                    // length and the text shown before the first tick.
                    if (orderDetail.expire_time > 0) {
                        status_describe = "还剩" + formatCountdown(orderDetail.expire_time) + "自动失效";
                        // A new timer replaces the field; any earlier one was cancelled above.
                        timer = new TimeCount(orderDetail.expire_time, 1000, describeText, statusText);
                        timer.orderNo = orderNo;
                        timer.start();
                    } else {
                        // With no time left, the order is reported as disabled at once and
                        // displayed as status 2, so statusNames[2] becomes its heading.
                        EventBus.getDefault().post(new OrderDisabledEvent(orderNo));
                        status_describe = "超时自动关闭";
                        status = 2;
                    }
                    break;
                case 1:
                    status_describe = orderDetail.order_status_desc;
                    break;
                case 2:
                    status_describe = orderDetail.order_status_desc;
                    break;
                case 3:
                    status_describe = orderDetail.ship_company + "    " + orderDetail.ship_no;
                    break;
            }
            statusText.setText(statusNames[status]);
            // Only a shipped order has a tracking number to copy.
            copyExpressView.setVisibility(status == 3 ? VISIBLE : GONE);
            if (status == 3) {
                describeText.setVisibility(VISIBLE);
                // Adds vertical centring to statusText's RelativeLayout rules. The cast requires
                // the inflated layout to place statusText inside a RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                statusText.setLayoutParams(lp);
            } else {
                describeText.setText(status_describe);
            }
        }
    }

    /**
     * A static class, so it holds only the two TextViews it updates and no reference to the
     * enclosing view.
     */
    private static class TimeCount extends CountDownTimer {
        private TextView describeView;
        private TextView statusView;
        /**
         * Assigned by bindOrder after construction and sent in the disabled event when the
         * countdown ends.
         */
        private String orderNo;

        public TimeCount(long millisInFuture, long countDownInterval, TextView describeView, TextView statusView) {
            super(millisInFuture, countDownInterval);
            this.describeView = describeView;
            this.statusView = statusView;
        }

        @Override
        public void onFinish() {
            statusView.setText("已失效");
            describeView.setText("超时自动关闭");
            EventBus.getDefault().post(new OrderDisabledEvent(orderNo));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            StringBuilder sb = new StringBuilder();
            sb.append("还剩");
            sb.append(formatCountdown(millisUntilFinished));
            sb.append("自动失效");
            describeView.setText(sb.toString());
        }
    }

    /**
     * Does nothing when no timer has been created. After cancelling, the field still refers to the
     * stopped timer.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

}
