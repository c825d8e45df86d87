/*
 * A small label chip, an animated dot followed by single-line text, that the user can drag inside
 * its parent and tap. The child views are created on first attach, so setText only takes effect if
 * it is called before the label is attached. Touch handling moves the view with setX and setY,
 * clamped to the parent's bounds, and treats a short, nearly still press as a click. lastX and
 * lastY follow every position change. A pinned label skips all of this and uses the default
 * LinearLayout handling.
 */
package com.dradenix.newliveview.camera.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;

public class Lable extends LinearLayout {
	private ImageView iconView;
	private TextView textView;
	public String text;
	private int parentWidth;
	private int parentHeight;
	private float touchRawX;
	private float touchRawY;
	private float startX;
	private float startY;
	public float lastX;
	public float lastY;
	private long touchTime;
	private int touchSlop;
	/**
	 * The listener is kept here instead of being passed to the superclass, so a click fires only
	 * from the tap test in onTouchEvent.
	 */
	private OnClickListener clickListener;
	private boolean pinned;
	private Context context;

	public Lable(Context context) {
		super(context);
		init(context);
	}

	public Lable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Lable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void initViews(){
		int iconSize = DeviceTool.dpToPx(20); 
		int horizontalPadding = DeviceTool.dpToPx(8);
		int verticalPadding = DeviceTool.dpToPx(2);
		int textSize = 12;
		
		// The padding is 15dp on top, 20dp on the right and bottom, and none on the left.
		setPadding(0, DeviceTool.dpToPx(15), iconSize, iconSize);
		iconView = new ImageView(context);
		textView = new TextView(context);
		Drawable drawable = DeviceTool.getDrawable(R.drawable.lable_piont_animation_drawable);
		// The drawable is cast to AnimationDrawable and started at once, so the resource must be
		// an animation list.
		iconView.setImageDrawable(drawable);
		((AnimationDrawable) drawable).start();
		
		textView.setBackgroundResource(R.drawable.lable_background_selector);

		textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		textView.setGravity(Gravity.CENTER);
		textView.setMaxWidth(DeviceTool.dpToPx(115));
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		textView.setTextColor(0xffffffff);
		textView.setText(this.text);

		LayoutParams iconLayoutParams = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		// Both children share one LayoutParams object: wrap content, centred vertically.
		addView(iconView, iconLayoutParams);
		addView(textView, iconLayoutParams);
	}

	private void init(Context context) {
		this.context = context;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// textView also serves as the built flag, so a second attach does not add the children
		// twice.
		if (textView == null){
			initViews();
		}
		ViewGroup vp = (ViewGroup) getParent();
		// Drag bounds start from the parent size at attach time and are refreshed when a drag starts.
		parentWidth = vp.getWidth();
		parentHeight = vp.getHeight();
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pinned) {
			return super.onTouchEvent(event);
		}
		int actionType = event.getAction();
		// 按下
		if (actionType == MotionEvent.ACTION_DOWN) {
			// Stops parent views from taking over the gesture once a drag begins.
			requestDisallowInterceptTouchEvent(true);
			touchTime = System.currentTimeMillis();
			ViewGroup vp = (ViewGroup) getParent();
			parentWidth = vp.getWidth();
			parentHeight = vp.getHeight();
			touchRawX = event.getRawX();
			touchRawY = event.getRawY();
			startX = getX();
			startY = getY();
		}
		// 移动
		else if (actionType == MotionEvent.ACTION_MOVE) {
			float willsetX = event.getRawX() - touchRawX + startX;
			float willsetY = event.getRawY() - touchRawY + startY;

			// Each coordinate is clamped to the range 0 to the parent size minus the label's own
			// size; e.g. a parent width of 1080 and a label width of 300 give a maxX of 780, so a
			// target of 900 becomes 780.
			int maxX = parentWidth - getWidth();
			int maxY = parentHeight - getHeight();

			if (willsetX < 0)
				willsetX = 0;
			else if (willsetX > maxX)
				willsetX = maxX;
			if (willsetY < 0)
				willsetY = 0;
			else if (willsetY > maxY)
				willsetY = maxY;

			setX(willsetX);
			setY(willsetY);
		}
		// 弹起
		else if (actionType == MotionEvent.ACTION_UP) {
			// 记录下最后的位置
			lastX = getX();
			lastY = getY();

			// A tap needs movement under touchSlop on both axes and less than 500ms; a longer or
			// wider press only counts as a drag.
			float x = Math.abs(event.getRawX() - touchRawX);
			float y = Math.abs(event.getRawY() - touchRawY);
			long timeCost = System.currentTimeMillis() - touchTime;
			// 触发点击事件
			if (x < touchSlop && y < touchSlop && timeCost < 500) {
				if (clickListener != null) {
					clickListener.onClick(this);
				}
			}
		}
		// Returning true for every event, including DOWN, keeps the MOVE and UP events coming to
		// this view.
		super.onTouchEvent(event);
		return true;
	}

	@Override
	public void setX(float x) {
		super.setX(x);
		// Records the position on every setX, including calls from code, so lastX is current
		// without waiting for ACTION_UP.
		this.lastX = x;
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		this.lastY = y;
	}
}
