/*
 * Turns PushData into a launch Intent and a large notification icon. buildIntent starts from the
 * base class's createIntent and copies the push name, city id, file URL and icon code into the
 * "bundle" extra. getLargeIcon parses the icon code as an integer and maps it through
 * AlertDrawable to a drawable resource. It decodes that resource and passes it to toCircleBitmap,
 * which paints it on a colored background.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradenix.base.AlertDrawable;
import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;
import com.dradenix.push.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

public class AlertPush extends AbsPushType {

	PushData pushData;

	public AlertPush(PushData data) {
		super(data);
		this.pushData = data;
	}

	@Override
	protected Intent buildIntent(Context context) {
		Intent intent = createIntent(context);

		intent.putExtra("push_type", pushData.name);

		// Keeps a bundle that createIntent may already have attached, so its keys survive; a new
		// Bundle is made only when none exists.
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("push_type", pushData.name);
		bundle.putString("notifyication_city_id", pushData.cityid);
		bundle.putString("notifyication_file_url", pushData.file);
		bundle.putString("alert_icon", pushData.icon);
		intent.putExtra("bundle", bundle);

		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		// Without an icon code no bitmap is made and null is returned.
		if (pushData != null && !TextUtils.isEmpty(pushData.icon)) {

			int disasterId = Integer.parseInt(pushData.icon);
			AlertDrawable alertDrawable = new AlertDrawable(disasterId);
			try {
				Bitmap iconBitmap = BitmapFactory.decodeResource(AppDelegate.getAppContext().getResources(), alertDrawable.getIconRes());
				return toCircleBitmap(iconBitmap, R.color.moji_icon_bg, 1.5f);
			} catch (Exception e) {
				// Decode or drawing failures are only logged, and the method then falls through to
				// return null.
				MJLogger.e("AlertPush",e);
			}
		}
		return null;
	}


	// Draws the icon centred on a square or round background of the given color, enlarged by scale.
	private Bitmap toCircleBitmap(Bitmap bitmap, int leftBgColor, float scale) throws Exception, OutOfMemoryError {
		if (bitmap == null) {
			return null;
		}
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		// The float-to-int conversion truncates. A 45x45 icon at scale 1.5 gives 67.5, so the
		// output is 67x67 and a round background has radius 33, centred at (33,33).
		int targetWidth = Float.valueOf(srcWidth * scale).intValue();
		int targetHeight = Float.valueOf(srcHeight * scale).intValue();
		Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int color = DeviceTool.getColor(leftBgColor);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		if (isSquareIcon()) {
			canvas.drawRect(0, 0, targetWidth, targetHeight, paint);
		} else {
			canvas.drawCircle(targetWidth / 2, targetHeight / 2, targetWidth < targetHeight ? targetWidth / 2 : targetHeight / 2, paint);
		}

		// The offsets centre the unscaled icon: (67-45)/2 = 11 px of background on each side.
		canvas.drawBitmap(bitmap, (targetWidth - srcWidth) / 2, (targetHeight - srcHeight) / 2, null);

		canvas.save();
		canvas.restore();

		return output;
	}
}
