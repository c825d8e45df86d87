/*
 * A LinearLayout that inflates the feedback layout into itself, routes clicks to its inner frame
 * and highlights part of the label. A listener set before the children exist is stored and
 * attached when onFinishInflate runs initViews, so either order of setup reaches the frame.
 */
package com.dradenix.sakura.feedback;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.sakura.R;
import com.dradenix.tool.DeviceTool;

public class SakuraFeedBackView extends LinearLayout {
    private FrameLayout feedbackLayout;
    private Context context;
    private OnClickListener clickListener;
    private TextView feedbackText;

    public SakuraFeedBackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SakuraFeedBackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // attachToRoot is true, so the inflated children become this view's own children and
        // findViewById can find them later.
        LayoutInflater.from(context).inflate(R.layout.sakura_feedback, this, true);
    }

    private void initViews() {
        feedbackLayout = (FrameLayout) findViewById(R.id.fl_sakura_feedback);
        feedbackText = (TextView) findViewById(R.id.red_sakura_feedback_text);
        feedbackLayout.setOnClickListener(this.clickListener);
        setFeedbackColor(context.getString(R.string.sakura_feedback));
    }

    private void setFeedbackColor(String feedBackText) {
        SpannableString spannableString = new SpannableString(feedBackText);
        // Colours the characters at indices 2 and 3 of the label, since the end index 4 is
        // exclusive.
        spannableString.setSpan(new ForegroundColorSpan(DeviceTool.getColorById(R.color.distance_color)), 2, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        feedbackText.setText(spannableString);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }


    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (feedbackLayout != null)
            feedbackLayout.setOnClickListener(clickListener);
    }
}
