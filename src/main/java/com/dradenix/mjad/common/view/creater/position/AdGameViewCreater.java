/*
 * Limits the parent icon ad view to a square game-slot size, applied both to the icon bounds and
 * to the creator's maximum size.
 */
package com.dradenix.mjad.common.view.creater.position;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.view.creater.style.AdIconViewCreater;
import com.dradenix.tool.DeviceTool;

/**
 * 游戏广告
 */
public class AdGameViewCreater extends AdIconViewCreater {
	public AdGameViewCreater(Context context) {
		super(context);
	}

	@Override
	protected void bindViews(View adView) {
		super.bindViews(adView);
		int size = (int) DeviceTool.getDimension(R.dimen.ad_game_width);
		// Depends on super.bindViews having assigned iconView first.
		iconView.setMaxWidth(size);
		iconView.setMaxHeight(size);
		setMaxSize(size, size);
	}
}
