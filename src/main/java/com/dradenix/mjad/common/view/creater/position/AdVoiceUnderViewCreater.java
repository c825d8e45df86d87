/*
 * Square icon ad below the voice broadcast, using the same voice dimension for the icon bounds,
 * the video height and the maximum size.
 */
package com.dradenix.mjad.common.view.creater.position;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.view.creater.style.AdIconViewCreater;
import com.dradenix.tool.DeviceTool;

/**
 * 语音播报下面
 */
public class AdVoiceUnderViewCreater extends AdIconViewCreater {
	public AdVoiceUnderViewCreater(Context context) {
		super(context);
	}

	@Override
	protected void bindViews(View adView) {
		super.bindViews(adView);
		int size = (int) DeviceTool.getDimension(R.dimen.ad_voice_width);
		// Needs iconView from super.bindViews; it is used here without a null check.
		iconView.setMaxWidth(size);
		iconView.setMaxHeight(size);
		this.videoHeight = size;
		setMaxSize(size, size);

	}
}
