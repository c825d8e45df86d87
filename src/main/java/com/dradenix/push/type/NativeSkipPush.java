/*
 * Builds the Intent that forwards the push's native_param string, under "openjson" in the "bundle"
 * extra, beside the push name; no large icon.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;
import com.dradenix.tool.log.MJLogger;

public class NativeSkipPush extends AbsPushType {

	private PushData pushData;

	public NativeSkipPush(PushData data) {
		super(data);
		this.pushData = data;
	}

	@Override
	protected Intent buildIntent(Context context) {
		Intent intent = createIntent(context);
		intent.putExtra("push_type", pushData.name);

		// An existing bundle from createIntent is reused so its keys are kept.
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("openjson", pushData.native_param);
		// Logs the raw parameter at debug level before it is attached, so the value actually sent
		// shows up in the logs.
		MJLogger.debug("NativeSkipPush", "native_param:" + pushData.native_param);
		intent.putExtra("bundle", bundle);
		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}

}
