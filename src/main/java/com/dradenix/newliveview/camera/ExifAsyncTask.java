/*
 * Fills each LiveViewItem in the set with EXIF data: capture time, camera model, an
 * orientation-corrected size and GPS coordinates. Coordinates fall back to MediaStore and size
 * falls back to a bounds decode; nonzero coordinates are then reverse-geocoded into an address.
 * onPreExecute must create the location manager before doInBackground uses it. The callback runs
 * either when all items are done or after a delay posted on the anchor view. Each path clears the
 * field after running it, so a later path skips it.
 */
package com.dradenix.newliveview.camera;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.location.MJLocationManager;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.geo.MJReGeoCodeQuery;
import com.dradenix.newliveview.camera.model.LiveViewItem;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

public class ExifAsyncTask extends MJAsyncTask<Integer, Integer, Integer> {
	private Runnable callback;
	private MJLocationManager locationManager;
	private Set<LiveViewItem> items;
	private View anchorView;

	public ExifAsyncTask(ThreadPriority threadPriority, Set<LiveViewItem> items, View anchorView, Runnable callback) {
		super(threadPriority);
		this.items = items;
		this.callback = callback;
		this.anchorView = anchorView;
	}

	private void readExifInfo(LiveViewItem item) {

		try {
			// Any exception below, including an unparseable date or size, stops reading that item
			// and leaves its later fields unchanged; it is logged and the loop moves on.
			ExifInterface exifInterface = new ExifInterface(item.originalUri.getPath());

			String dateTimeStr = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
			if (!TextUtils.isEmpty(dateTimeStr)) {
				// The pattern matches EXIF's colon-separated date, and a parse failure throws into
				// the catch.
				SimpleDateFormat formater = new SimpleDateFormat("yyyy:M:d HH:mm:ss", Locale.getDefault());
				item.time = formater.parse(dateTimeStr).getTime();
			}
			item.model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);

			String outWidthStr = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			String outHeightStr = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);

			int outWidth, outHeight;
			if (TextUtils.isEmpty(outWidthStr) || TextUtils.isEmpty(outHeightStr)) {
				Point size = decodeImageBounds(item.originalUri.getPath());
				outWidth = size.x;
				outHeight = size.y;
			} else {
				outWidth = Integer.parseInt(outWidthStr);
				outHeight = Integer.parseInt(outHeightStr);

				// Exif中的宽高无效时从图片解码获取
				if (outWidth <= 0 || outHeight <= 0) {
					Point size = decodeImageBounds(item.originalUri.getPath());
					outWidth = size.x;
					outHeight = size.y;
				}
			}

			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			item.orientation = orientation;
			// A 90° or 270° rotation swaps the dimensions, so a 4000×3000 image tagged ROTATE_90
			// is stored as 3000 wide and 4000 high.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				item.width = outHeight;
				item.height = outWidth;
			} else {
				item.width = outWidth;
				item.height = outHeight;
			}

			String longitudeStr = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			String latitudeStr = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			if (TextUtils.isEmpty(longitudeStr) || TextUtils.isEmpty(latitudeStr)) {
				queryLocationFromMediaStore(item);
			} else {
				String longitudeFlag = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
				String latitudeFlag = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
				item.latitude = parseGpsCoordinate(latitudeStr, latitudeFlag);
				item.longitude = parseGpsCoordinate(longitudeStr, longitudeFlag);
			}
			// When both coordinates are zero, whether missing or really zero, the address lookup
			// is skipped.
			if (item.latitude == 0 && item.longitude == 0) {// 获取不到经纬度则不查定位
				return;
			}
			MJLatLonPoint point = new MJLatLonPoint(item.latitude, item.longitude);
			// 反编码经纬度获得地址信息
			MJReGeoCodeQuery query = new MJReGeoCodeQuery(point, 200f);
			item.lbs = locationManager.reGeoCodeSync(AppDelegate.getAppContext(), query).getFormatAddress();
			if (TextUtils.isEmpty(item.lbs)) {
				EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LABEL_LOCATION_FAIL, item.latitude + "," + item.longitude);
			}

		} catch (Exception e) {
			// The failure is reported only when both coordinates are nonzero.
			if (item.latitude != 0 && item.longitude != 0) {
				EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LABEL_LOCATION_FAIL, item.latitude + "," + item.longitude);
			}
			MJLogger.e("EditLableActivity", e);
		}

	}

	/**
	 * Finds the image's MediaStore row by matching its file path in the DATA column. If several
	 * rows match, the last row's coordinates win; no row, or a null cursor, leaves the coordinates
	 * unchanged.
	 */
	private void queryLocationFromMediaStore(LiveViewItem item) {
		String[] loactionProjection = { Media.LATITUDE, Media.LONGITUDE };
		String selection = MediaStore.Images.ImageColumns.DATA + "=?";
		String[] selectionArgs = { item.originalUri.getPath() };
		Cursor locationCursor = anchorView.getContext()
				.getContentResolver()
				.query(Media.EXTERNAL_CONTENT_URI, loactionProjection, selection, selectionArgs, null);
		if (locationCursor != null) {
			while (locationCursor.moveToNext()) {
				item.latitude = locationCursor.getDouble(locationCursor.getColumnIndexOrThrow(loactionProjection[0]));
				item.longitude = locationCursor.getDouble(locationCursor.getColumnIndexOrThrow(loactionProjection[1]));
			}
			locationCursor.close();
		}
	}

	/**
	 * 将Exif中"度/分/秒"格式的坐标转换为十进制度数，W或S方向为负
	 */
	private double parseGpsCoordinate(String coordinate, String reference) {
		if (TextUtils.isEmpty(coordinate)) {
			return 0;
		}

		double result = 0;
		// Only the comma-separated "num/den" triple form is parsed; any other non-empty text
		// returns 0.
		if (coordinate.contains(",") && coordinate.contains("/")) {
			if (coordinate.length() <= 1) {
				return 0;
			}

			boolean positive = true;
			if (!TextUtils.isEmpty(reference)) {
				if ("W".equals(reference) || "S".equals(reference)) {
					positive = false;
				}
			}
			// A leading minus sign also makes the result negative and is removed before splitting.
			if ('-' == coordinate.charAt(0)) {
				coordinate = coordinate.substring(1, coordinate.length());
				positive = false;
			}
			// Example: "30/1,15/1,3000/100" with reference S gives 30 + 15/60 + 30/3600 = 30.2583,
			// negated to -30.2583.
			String[] dms = coordinate.split(",");

			String[] degree = dms[0].split("/");
			double d = Double.parseDouble(degree[0]) / Double.parseDouble(degree[1]);

			String[] minute = dms[1].split("/");
			d += Double.parseDouble(minute[0]) / (Double.parseDouble(minute[1]) * 60);

			String[] second = dms[2].split("/");
			d += Double.parseDouble(second[0]) / (Double.parseDouble(second[1]) * 3600);

			result = positive ? d : -d;

		}
		return result;
	}

	/**
	 * Reads only the header dimensions without allocating pixels; used when EXIF gives no valid
	 * size.
	 */
	private Point decodeImageBounds(String imagePath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opt);

		Point size = new Point();
		size.x = opt.outWidth;
		size.y = opt.outHeight;
		return size;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// Items are handled one after another; params and the return value are unused.
		for (LiveViewItem item : items) {
			readExifInfo(item);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			callback.run();
			callback =null;
		}
	}

	@Override
	protected void onPreExecute() {
		locationManager = new MJLocationManager();
		// Timeout fallback: about five seconds later (5001 ms) the callback runs, even if the
		// background pass is still going.
		anchorView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.run();
					callback = null;
				}
			}
		}, 5001);
	}

}
