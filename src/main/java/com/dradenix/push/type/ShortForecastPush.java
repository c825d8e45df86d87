/*
 * Builds an Intent that carries only the push name, and makes a fixed large icon. getLargeIcon
 * decodes one drawable chosen through WeatherDrawable. toCircleBitmap then paints it centred on a
 * square or round colored background twice its size.
 */
package com.dradenix.push.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dradenix.base.WeatherDrawable;
import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;
import com.dradenix.push.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

public class ShortForecastPush extends AbsPushType {

	private PushData pushData;

	public ShortForecastPush(PushData data) {
		super(data);
		this.pushData = data;
	}

	@Override
	protected Intent buildIntent(Context context) {
		Intent intent = createIntent(context);

		intent.putExtra("push_type", pushData.name);

		return intent;
	}

	@Override
	protected Bitmap getLargeIcon() {
		// Any exception from building, decoding or drawing is logged and yields a null icon.
		try {
		WeatherDrawable forecastDrawable = new WeatherDrawable(7);
		Bitmap iconBitmap = BitmapFactory.decodeResource(AppDelegate.getAppContext().getResources(), forecastDrawable.getDrawableId(true));
		// Scale 2.0 doubles each side: a 48x48 icon gives a 96x96 output.
		return toCircleBitmap(iconBitmap, R.color.moji_icon_bg, 2.0f);
		} catch (Exception e) {
			MJLogger.e("ShortForecastPush", e);
		} 
		return null;
	}
	

	// Draws the icon centred on a square or round background of the given color, enlarged by scale.
	private Bitmap toCircleBitmap(Bitmap bitmap, int leftBgColor, float scale) throws Exception, OutOfMemoryError {
		// A null decode result passes straight through as null.
		if (bitmap == null) {
			return null;
		}
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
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
			// The radius is half the shorter side, 48 for a 96x96 output, centred at (48,48), so
			// the circle fits inside the bitmap.
			canvas.drawCircle(targetWidth / 2, targetHeight / 2, targetWidth < targetHeight ? targetWidth / 2 : targetHeight / 2, paint);
		}

		// The icon is drawn unscaled at offset (96-48)/2 = 24 on each axis.
		canvas.drawBitmap(bitmap, (targetWidth - srcWidth) / 2, (targetHeight - srcHeight) / 2, null);

		canvas.save();
		canvas.restore();

		return output;
	}
}
