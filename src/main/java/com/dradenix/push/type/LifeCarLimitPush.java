/*
 * Builds the Intent with the push name as "push_type" and the push's city id in the "bundle" extra
 * under "Notification_City_Id"; no large icon.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class LifeCarLimitPush extends AbsPushType {

	private PushData pushData;

	public LifeCarLimitPush(PushData data) {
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
		// This key's spelling and case differ from the city-id keys AlertPush and WeatherAqiPush
		// write, so a reader must use this exact key.
		bundle.putString("Notification_City_Id", pushData.cityid);
		intent.putExtra("bundle", bundle);

		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}

}
