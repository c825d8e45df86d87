/*
 * Builds the Intent with the push name as "push_type" and the push's city id in the "bundle" extra
 * under "notifyication_city_id"; no large icon.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class WeatherAqiPush extends AbsPushType {

	private PushData pushData;

	public WeatherAqiPush(PushData data) {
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
		// AlertPush writes its city id under this same key.
		bundle.putString("notifyication_city_id", pushData.cityid);
		intent.putExtra("bundle", bundle);

		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}

}
