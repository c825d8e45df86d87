/*
 * Builds the Intent with the push name as "push_type" and the push's title inside the "bundle"
 * extra; getLargeIcon gives no icon.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class LifeH5Push extends AbsPushType {

	private PushData pushData;

	public LifeH5Push(PushData data) {
		super(data);
		this.pushData = data;
	}

	@Override
	protected Intent buildIntent(Context context) {
		Intent intent = createIntent(context);
		intent.putExtra("push_type", pushData.name);
		// A bundle already set by createIntent is extended rather than replaced; a null one is
		// swapped for a new Bundle.
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("title", pushData.title);
		intent.putExtra("bundle", bundle);
		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}

}
