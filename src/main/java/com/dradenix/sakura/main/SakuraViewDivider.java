/*
 * Header row that inflates its own layout in the constructor and reads left and right text from
 * styled attributes, then applies them to the two text views only once inflation finishes. A
 * right-side click listener set before that point is stored and attached in onFinishInflate.
 * setRightText and setTitle write straight into the views, so they must only be called after
 * onFinishInflate has found them.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.sakura.R;

/**
 * 樱花分割线
 *
 */
public class SakuraViewDivider extends LinearLayout {
    private TextView titleView;
    private TextView moreView;
    private CharSequence leftText;
    private CharSequence rightText;
    private OnClickListener rightClickListener;

    public SakuraViewDivider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.sakura_title_text);
        // Fake bold is set on the title's Paint, so the title renders bold without a bold
        // typeface.
        titleView.getPaint().setFakeBoldText(true);
        moreView = (TextView) findViewById(R.id.sakura_more_text);
        titleView.setText(leftText);
        moreView.setText(rightText);
        moreView.setOnClickListener(rightClickListener);
    }

    public SakuraViewDivider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.sakura_main_divider_item, this);
        // Values come from the XML attributes, then the theme's defStyleAttr, then
        // R.style.SakuraViewDivider_Default when the theme supplies none.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                .SakuraViewDivider, defStyleAttr, R.style.SakuraViewDivider_Default);
        leftText = typedArray.getText(R.styleable.SakuraViewDivider_left_text);
        rightText = typedArray.getText(R.styleable.SakuraViewDivider_right_text);
        // The TypedArray must not be read after recycle, so both texts are copied into fields
        // first.
        typedArray.recycle();
    }

    /**
     * The listener is kept in a field as well, because before inflation moreView is still null and
     * onFinishInflate attaches the stored one.
     */
    public void setRightOnLickListener(OnClickListener listener) {
        this.rightClickListener = listener;
        if (moreView != null)
            moreView.setOnClickListener(listener);
    }

    public void setRightText(String rightText) {
        moreView.setText(rightText);
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }
}
