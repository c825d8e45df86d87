package com.dradenix.share.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.share.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

public class ScreenPreView extends ImageView {
	private float previewWidth;//预览宽度

	public ScreenPreView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		Resources res = AppDelegate.getAppContext().getResources();
		int titleHeight = res.getDimensionPixelOffset(R.dimen.capture_cancel);
		int indicatorHeight = res.getDimensionPixelOffset(R.dimen.capture_gv);
		int tipsHeight = res.getDimensionPixelOffset(R.dimen.capture_tip);
		int margin = DeviceTool.dpToPx(80.0F);
		// Height left on screen for the preview after the title, indicator, tip and an 80dp
		// margin; it is fixed at construction and can be zero or negative on short screens.
		availableHeight = DeviceTool.getScreenHeight() - titleHeight - indicatorHeight - tipsHeight - margin;
	}

	public void setWidthByRatio(int width, int height) {
		// Width scales the available height by width/height, e.g. an available height of 1200 with
		// width 9 and height 16 gives 675; height must be non-zero.
		previewWidth = availableHeight * width / height;
	}

	private float availableHeight;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Parent measure specs are overridden; previewWidth stays 0 until setWidthByRatio is called.
		setMeasuredDimension((int) (previewWidth), (int) availableHeight);
	}
}
