/*
 * Draws a stretched nine-patch border as a square frame centred horizontally on the screen,
 * leaving the configured margin on each side. The frame and view size are fixed in the constructor
 * from the screen width, so the view ignores layout constraints.
 */
package com.dradenix.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dradenix.camera.R;
import com.dradenix.tool.DeviceTool;

public class RectView extends View {
	private Rect rect;
	private NinePatchDrawable lineDrawable;
	private int margin;
	/**
	 * Each of these is read once at construction and never recomputed, for example after a
	 * rotation.
	 */
	private int screenWidth;
	private int rectWidth;

	public RectView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RectView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//裁切宽度距离屏幕两边几个像素
		margin = (int) DeviceTool.getDimension(R.dimen.camera_margin);
		//获取屏幕宽度
		screenWidth = DeviceTool.getScreenWidth();
		//设置框的宽度为屏幕宽度减去两倍的margin
		rectWidth = screenWidth - margin * 2;
		//设置框框的矩形
		rect = new Rect(margin, 0, margin + rectWidth, rectWidth);
		lineDrawable = (NinePatchDrawable) DeviceTool.getDrawable(R.drawable.camera_line);
		// The bounds are set once here, so onDraw only has to paint the drawable.
		lineDrawable.setBounds(rect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		lineDrawable.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: the view is always screen-wide and exactly as tall as the
		// square frame.
		setMeasuredDimension(screenWidth, rectWidth);
	}
}
