/*
 * Builds the Intent for a feed-item message. The "bundle" extra carries fixed type markers, the
 * feed id, the recommendation reason and the title. No large icon is produced.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;

public class MoMessagePush extends AbsPushType {

	private PushData pushData;

	public MoMessagePush(PushData data) {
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
		// Fixed literals rather than push data. PictureCommentPush sends "2" and SocialCommonPush
		// "11" under this same "OwnerMessageTypes" key.
		bundle.putString("OwnerMessageTypes", "1");
		bundle.putString("feed_id", pushData.feedid);
		bundle.putString("feed_type", "-3");
		// Stored as a boolean, unlike every other value in this bundle.
		bundle.putBoolean("feed_from", true);
		bundle.putString("feed_recommenttitle", pushData.recommendtitle); // 推荐理由
		bundle.putString("title", pushData.title);
		intent.putExtra("bundle", bundle);
		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		return null;
	}
}
