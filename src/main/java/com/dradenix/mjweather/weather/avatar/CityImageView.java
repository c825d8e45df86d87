/*
 * An ImageView that stores the area it belongs to in a public areaInfo field for subclasses to
 * read. Drawing is plain ImageView behaviour.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.common.area.AreaInfo;

/**
 * 携带城市信息的ImageView
 */
public class CityImageView extends ImageView {
    public AreaInfo areaInfo;

    public CityImageView(Context context) {
        super(context);
    }

    public CityImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CityImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only delegates, so this override adds no drawing of its own.
        super.onDraw(canvas);
    }
}
