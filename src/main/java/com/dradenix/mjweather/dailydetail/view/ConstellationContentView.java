/*
 * A LinearLayout that fills itself at construction by inflating one fixed layout directly into
 * itself, so that layout's views become its children. Both constructors reach the inflation
 * through the three-argument one.
 */
package com.dradenix.mjweather.dailydetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dradenix.mjweather.R;

/**
 * Des:星座运程相关内容，分层加载
 */
public class ConstellationContentView extends LinearLayout {

    public ConstellationContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstellationContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
       //此处添加相关分组LayOut Root View
        inflateContent(context);
    }

    private void inflateContent(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_daily_constellation_content,this,true);
    }
}
