/*
 * A horizontal row that inflates view_point_text into itself and keeps its title and text
 * TextViews. The setters write straight to those two views.
 */
package com.dradenix.newliveview.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;

public class PointTextView extends LinearLayout {

    private TextView  textView;
    private TextView  titleView;

    public PointTextView(Context context) {
        this(context, null);
    }

    public PointTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.view_point_text, this);
        textView = findViewById(R.id.tv_text);
        titleView = findViewById(R.id.tv_title);
    }

    public void setTitleAndText(String title, String text) {
        titleView.setText(title);
        textView.setText(text);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Takes a color resource id, not a color value; DeviceTool.getColor resolves it before it is
     * applied.
     */
    public void setTitleTextColor(@ColorRes int color) {
        titleView.setTextColor(DeviceTool.getColor(color));
    }
}
