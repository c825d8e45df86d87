/*
 * Builds the Intent with the topic id, the fixed owner-message marker "11" and native_param as
 * "openjson" in the "bundle" extra, next to the push name; no large icon.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class SocialCommonPush extends AbsPushType {
	private PushData pushData;

	public SocialCommonPush(PushData data) {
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
		bundle.putString("topic_id", pushData.topicid);
		// This is a fixed literal, not push data; PictureCommentPush and MoMessagePush write other
		// values under this key.
		bundle.putString("OwnerMessageTypes", "11");
		bundle.putString("openjson", pushData.native_param);
		intent.putExtra("bundle", bundle);
		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}

}
