/*
 * Builds the Intent by putting the push name on it and the native_param string under "openjson" in
 * the "bundle" extra; no large icon is made.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class FeedCommentPush extends AbsPushType {

	private PushData pushData;

	public FeedCommentPush(PushData data) {
		super(data);
		this.pushData = data;
	}

	@Override
	protected Intent buildIntent(Context context) {
		Intent intent = createIntent(context);

		intent.putExtra("push_type", pushData.name);
		// Any bundle createIntent already attached is extended; otherwise a new one is created,
		// and the later putExtra attaches it.
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("openjson", pushData.native_param);
		intent.putExtra("bundle", bundle);

		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}

}
