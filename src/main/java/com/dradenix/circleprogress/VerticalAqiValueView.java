/*
 * A vertical LinearLayout that inflates item_aqi_value into itself and keeps its value and title
 * TextViews. Both setText overloads write to the title view only. getAqiValueTop measures from the
 * value view's top to this view's bottom edge.
 */
package com.dradenix.circleprogress;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.widget.R;

public class VerticalAqiValueView extends LinearLayout {

    private TextView valueView;
    private TextView titleView;

    public VerticalAqiValueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int progress = 0;

    public VerticalAqiValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dpToPx(90);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated children to this layout and returns it, so
        // the findViewById lookups search this layout.
        View view = inflater.inflate(R.layout.item_aqi_value, this);
        valueView = view.findViewById(R.id.tv_aqi_value);
        titleView = view.findViewById(R.id.tv_aqi_title);
        setOrientation(VERTICAL);
    }

    /**
     * The result is truncated toward zero: 1.5 dp at a density of 1.5 is 2.25 and returns 2.
     */
    public int dpToPx(final float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
    }

    /**
     * getY includes any translation, so for a height of 120 and a value view at y 30 this returns
     * 90.
     */
    public float getAqiValueTop() {
        return getHeight() - valueView.getY();
    }

    public int getProgress() {
        return progress;
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * Keeps the spans of the SpannableString, so styled parts of the title survive.
     */
    public void setText(SpannableString text) {
        titleView.setText(text);
    }

}
