/*
 * Builds the Intent with the picture id, the fixed owner-message marker "2" and native_param as
 * "openjson" in the "bundle" extra; no large icon.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class PictureCommentPush extends AbsPushType {
	
	private PushData pushData;

	public PictureCommentPush(PushData data) {
		super(data);
		this.pushData = data;
	}

	@Override
	protected Intent buildIntent(Context context) {
		Intent intent = createIntent(context);
		intent.putExtra("push_type", pushData.name);
		// An existing bundle from createIntent is kept and extended; the putExtra below
		// re-attaches it or attaches the new one.
		Bundle bundle = intent.getBundleExtra("bundle");
		if(bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("picture_id", pushData.pid);
		bundle.putString("OwnerMessageTypes", "2");
		bundle.putString("openjson", pushData.native_param);
		intent.putExtra("bundle", bundle);
		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}

}
