/*
 * Builds this push type's Intent by adding only the push name, under "push_type", to the intent
 * from createIntent.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class AvatarShopPush extends AbsPushType {

	private PushData pushData;

	public AvatarShopPush(PushData data) {
		super(data);
		this.pushData = data;
	}

	@Override
	protected Intent buildIntent(Context context) {
		Intent intent = createIntent(context);
		intent.putExtra("push_type", pushData.name);
		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		// Null is returned in every case, so this type has no custom large icon.
		return null;
	}

}
