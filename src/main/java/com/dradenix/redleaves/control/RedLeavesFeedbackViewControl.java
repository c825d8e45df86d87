/*
 * Shows the red-leaves feedback entry text and, on click, a dialog listing feedback choices. Its
 * submit button requires a choice, closes the dialog and hands the list adapter to the presenter.
 * Each click also logs an analytics event chosen by the position set through setPosition, which
 * defaults to the home entry. The dialog and its adapter are created together on first show and
 * reused afterwards, with the selection reset on every opening. showSuccessTip and showFailTip
 * display the outcome messages.
 */
package com.dradenix.redleaves.control;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.redleaves.R;
import com.dradenix.redleaves.adapter.RedLeavesFeedbackAdapter;
import com.dradenix.redleaves.callback.RedLeavesFeedbackCallback;
import com.dradenix.redleaves.data.FeedbackData;
import com.dradenix.redleaves.data.RedLeavesPreference;
import com.dradenix.redleaves.presenter.RedLeavesFeedbackPresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tipview.MJTipView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.drawable.MJStateDrawable;

/**
 * @description 公共Feedback的跳转控件
 */
public class RedLeavesFeedbackViewControl extends RedLeavesViewControl<FeedbackData, RedLeavesFeedbackPresenter>
        implements RedLeavesFeedbackCallback, View.OnClickListener {
    private TextView feedbackText;
    private Dialog feedbackDialog;
    private RedLeavesFeedbackAdapter feedbackAdapter;
    /**
     * Decides which click event onClick logs; stays at the home entry unless setPosition is
     * called.
     */
    private POSITION position = POSITION.RED_LEAVES_HOME;

    public RedLeavesFeedbackViewControl(Context context) {
        super(context, 0x7);
    }

    public enum POSITION {
        /**
         * 不同位置的红叶feedback入口
         */
        RED_LEAVES_HOME,
        RED_LEAVES_DETAIL
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.layout_red_leaves_feedback;
    }

    @Override
    protected void onCreatedView(View contentView) {
    }

    @Override
    public FeedbackData getData() {
        return null;
    }

    @Override
    protected void onBindViewData(FeedbackData data) {
    }

    @Override
    public void initView(View contentView) {

        feedbackText = (TextView) contentView.findViewById(R.id.red_leaves_feedback_text);
        MJStateDrawable tempDrawable = new MJStateDrawable(R.color.white, 1);
        feedbackText.setBackgroundDrawable(tempDrawable);
        feedbackText.setOnClickListener(this);
        String text = feedbackText.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                DeviceTool.getColor(R.color.red_leaves_span_text_color));
        // The text must be at least four characters long, since the span covers characters 2 and 3
        // (end index 4 is exclusive) and setSpan rejects ranges past the end.
        spannableString.setSpan(foregroundColorSpan, 2, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        feedbackText.setText(spannableString);
    }

    /**
     * 显示反馈成功
     */
    public void showSuccessTip() {
        MJTipView.Builder builder = new MJTipView.Builder(getContext());
        builder.setMessageResId(R.string.red_leaves_feedback_success);
        builder.setMode(MJTipView.TipMode.SUCCESS);
        builder.show();
    }

    /**
     * 显示反馈失败
     *
     * @param tag 失败类型
     */
    public void showFailTip(int tag) {
        // Tag 1 maps to the location message, 2 to network and 3 to server; any other tag keeps
        // the generic failure text.
        int resId = R.string.red_leaves_feedback_failed;
        switch (tag) {
            case 1:
                resId = R.string.red_leaves_feedback_failed_location;
                break;
            case 2:
                resId = R.string.red_leaves_feedback_failed_net;
                break;
            case 3:
                resId = R.string.red_leaves_feedback_failed_server;
                break;
        }
        MJTipView.Builder builder = new MJTipView.Builder(getContext());
        builder.setMessageResId(resId);
        builder.setMode(MJTipView.TipMode.FAIL);
        builder.show();
    }

    /**
     * 展示Feedback Dialog界面
     */
    public void showFeedbackDialog() {
        // Dialog, recycler and adapter are built only once; feedbackAdapter is assigned inside
        // this block, so it is set before the submit handler can run.
        if (feedbackDialog == null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_red_leaves_feedback_dialog, null,false);
            RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.red_leaves_feedback_recycler);
            Button submitButton = (Button) contentView.findViewById(R.id.red_leaves_feedback_submit);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_close);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative selected position means nothing is chosen yet: a toast asks for a
                    // choice and the dialog stays open.
                    if (feedbackAdapter.getSelectedPosition() < 0) {
                        Toast.makeText(getContext(), R.string.red_leaves_feedback_check_first,
                                Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if (feedbackDialog != null) {
                            feedbackDialog.dismiss();
                            SystemClock.sleep(100);
                        }
                    }
                    // The presenter gets the adapter itself, which holds the current selection,
                    // and is called only after the dialog has been dismissed.
                    getPresenter().submitFeedback(feedbackAdapter);
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedbackDialog != null) {
                        feedbackDialog.dismiss();
                    }
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            feedbackAdapter = new RedLeavesFeedbackAdapter();
            recyclerView.setAdapter(feedbackAdapter);
            feedbackDialog = new Dialog(getContext(), R.style.rlfeedback);
            feedbackDialog.setContentView(contentView);
            feedbackDialog.setCancelable(true);
            feedbackDialog.setCanceledOnTouchOutside(true);
        }

        // A dialog that is already showing is dismissed first, so reset and show always start from
        // a closed dialog.
        if (feedbackDialog.isShowing()) {
            feedbackDialog.dismiss();
        }
        // Clears any earlier choice, so every opening starts with no selection and submit asks for
        // a new pick.
        feedbackAdapter.reset();
        feedbackDialog.show();

        // Records the time on every show, whether it comes from a click here or from another
        // caller.
        RedLeavesPreference mPref = new RedLeavesPreference();
        mPref.setLastFeedbackDialogAutoShowTime(System.currentTimeMillis());
    }

    public void setPosition(POSITION position) {
        this.position = position;
    }

    /**
     * The dialog opens before the event is logged; the event name depends on the position, home or
     * detail.
     */
    @Override
    public void onClick(View v) {
        showFeedbackDialog();
        switch (position) {
            case RED_LEAVES_HOME:
                EventManager.getInstance().logEvent(EVENT_TAG.LEAF_FEEDBACK_BUTTON_CLICK);
                break;
            case RED_LEAVES_DETAIL:
                EventManager.getInstance().logEvent(EVENT_TAG.LEAF_DETAILS_FEEDBACK_BUTTON_CLICK);
                break;
        }
    }

    /**
     * The presenter is given this control as its feedback callback.
     */
    @Override
    public RedLeavesFeedbackPresenter createPresenter() {
        return new RedLeavesFeedbackPresenter(this);
    }
}
