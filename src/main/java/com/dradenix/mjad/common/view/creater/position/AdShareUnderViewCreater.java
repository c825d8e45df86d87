/*
 * Icon-and-text ad shown under the share area; bindViews only calls the parent, so the layout and
 * binding are inherited unchanged.
 */
package com.dradenix.mjad.common.view.creater.position;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.common.view.creater.style.AdIconTextViewCreater;

/**
 * 分享下面
 */
public class AdShareUnderViewCreater extends AdIconTextViewCreater {
	public AdShareUnderViewCreater(Context context){
		super(context);
	}

	@Override
	protected void bindViews(View adView) {
		super.bindViews(adView);
	}
}
