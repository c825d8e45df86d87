/*
 * Draws one solid, rounded-corner rectangle in the current color, sized from the dimensions saved
 * in onSizeChanged. setColor and setColorAndProgress change the paint and schedule a redraw.
 * Orientation chooses which rectangle onDraw builds; with 0 it covers the whole view.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LinearProgress extends View
{
	private int viewHeight;
	private int viewWidth;
	private int color = Color.GREEN;
	private int cornerRadius;
	private Paint paint;
	private RectF rect;
	private int orientation = 0;                //哪个方向生长 默认是0

	public LinearProgress(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public LinearProgress(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void setMaxProgress(float maxProgress)
	{
	}

	public void setProgress(float progress)
	{
	}

	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel. At density 2.75, 2dp
	 * gives 5.5 + 0.5 = 6.
	 */
	private int dpToPx(Context context, float dp)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private void init(Context context)
	{
		// Corner radius is fixed at 2dp, and the paint starts with the field's default green.
		cornerRadius = dpToPx(context, 2f);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		rect = new RectF();
	}

	public void setColorAndProgress(int color, float progress)
	{
		setColor(color);
		setProgress(progress);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// viewWidth and viewHeight stay 0 until the first size change, so nothing visible is drawn
		// before layout.
		if (orientation == 0)
		{
			rect.set(0, 0, viewWidth, viewHeight);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		} else
		{
			rect.set(0, viewHeight, viewWidth, viewHeight);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = w;
		viewHeight = h;

	}

	public void setColor(int textColor)
	{
		this.color = textColor;
		paint.setColor(textColor);
		// Uses postInvalidate, so the redraw request may be made from a non-UI thread.
		postInvalidate();
	}

	public void setOrientation(int value)
	{
		// Values other than 0 or 1 keep the current orientation, but still trigger a redraw.
		if (value == 0)
		{
			orientation = 0;
		} else if (value == 1)
		{
			orientation = 1;
		}

		postInvalidate();
	}
}
