/*
 * Builds this type's Intent with only the "push_type" name added, and supplies no large icon.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class LiveviewPush extends AbsPushType {

	private PushData pushData;

	@Override
	protected Intent buildIntent(Context context) {
		Intent intent = createIntent(context);

		intent.putExtra("push_type", pushData.name);

		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}

	/**
	 * The constructor is protected, so outside this package only subclasses can call it.
	 */
	protected LiveviewPush(PushData data) {
		super(data);
		this.pushData = data;
	}
}
