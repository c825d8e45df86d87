/*
 * Builds the Intent by copying city id, alert text, title and icon code into the "bundle" extra
 * under "subscribe_" keys. No large icon is drawn, even though the icon code is passed along.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class SubscribePush extends AbsPushType {

	private PushData pushData;

	public SubscribePush(PushData data) {
		super(data);
		this.pushData = data;
	}

	@Override
	protected Intent buildIntent(Context context) {
		Intent intent = createIntent(context);
		intent.putExtra("push_type", pushData.name);
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle == null) {
			bundle = new Bundle();
		}
		// The push name is written twice, on the intent and inside the bundle, so a reader can
		// take it from either.
		bundle.putString("push_type", pushData.name);
		bundle.putString("subscribe_city_id", pushData.cityid);
		bundle.putString("subscribe_content", pushData.alert);
		bundle.putString("subscribe_title", pushData.title);
		bundle.putString("subscribe_icon_id", pushData.icon);
		intent.putExtra("bundle", bundle);

		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}

}
