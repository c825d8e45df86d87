package com.dradenix.postcard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dradenix.postcard.R;
import com.dradenix.tool.DeviceTool;

public class DrawLineRelativeLayout extends RelativeLayout {
    Paint linePaint;

    /**
     * Delegates to the three-argument constructor, so linePaint is created before onDraw can use
     * it.
     */
    public DrawLineRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The x position is converted from dp, but the end y of 200 is in raw pixels, so the
        // line's length in dp changes with screen density.
        canvas.drawLine(DeviceTool.dpToPx(25), 0, DeviceTool.dpToPx(25), 200, linePaint);
    }

    public DrawLineRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint();
        linePaint.setColor(DeviceTool.getColor(R.color.c_dbdbdb));
        linePaint.setStrokeWidth(DeviceTool.dpToPx(3));
    }

}
