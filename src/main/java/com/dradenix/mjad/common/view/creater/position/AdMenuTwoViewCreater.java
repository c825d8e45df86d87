/*
 * Second menu slot variant of the my-page ad view; createView only calls the parent, so nothing
 * differs.
 */
package com.dradenix.mjad.common.view.creater.position;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.common.data.AdCommon;

public class AdMenuTwoViewCreater extends AdMyViewCreater {
	public AdMenuTwoViewCreater(Context context) {
		super(context);
	}

	@Override
	public View createView(AdCommon adCommon,String skinId) {
		return super.createView(adCommon,skinId);
	}
}
