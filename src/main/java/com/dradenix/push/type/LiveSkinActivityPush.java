/*
 * Builds the launch Intent with the push name and forwards the push's file field under
 * "notifyication_file_url" in the "bundle" extra; no large icon is made.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class LiveSkinActivityPush extends AbsPushType {
	private PushData pushData;

	public LiveSkinActivityPush(PushData data) {
		super(data);
		this.pushData = data;
	}

	@Override
	protected Intent buildIntent(Context context) {
		Intent intent = createIntent(context);

		intent.putExtra("push_type", this.pushData.name);
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle == null) {
			bundle = new Bundle();
		}
		// AlertPush writes its file field under this same key.
		bundle.putString("notifyication_file_url", this.pushData.file);
		intent.putExtra("bundle", bundle);

		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}
}
