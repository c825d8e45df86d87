/*
 * Fills a PostCardItem's picture size and location from its image file in the background, then
 * runs an optional completion Runnable. Width and height come from EXIF tags, with a fallback to
 * decoding only the image bounds, and are swapped for 90 or 270 degree orientation. Coordinates
 * come from the EXIF GPS tags when both are present, otherwise from the MediaStore row whose DATA
 * column matches the file path. The item is changed in place, so the Runnable is the signal that
 * its fields are ready.
 */
package com.dradenix.postcard.presenter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dradenix.postcard.domian.PostCardItem;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

public class PostCardExifAsyncTask extends MJAsyncTask<Integer, Integer, Integer> {

    private PostCardItem item;
    private Context context;
    private Runnable onComplete;

    public PostCardExifAsyncTask(ThreadPriority priority, PostCardItem item, Context context, Runnable onComplete) {
        super(priority);
        this.item = item;
        this.context = context;
        this.onComplete = onComplete;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The Runnable is cleared after it runs so it fires at most once for this task.
        if (onComplete != null) {
            onComplete.run();
            onComplete = null;
        }
    }

    private void loadLocationFromMediaStore(PostCardItem item) {
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.LONGITUDE
        };
        // Matches on the path of originalUri; if several rows match, the last row's coordinates
        // win, and with no match the item's coordinates stay as they were.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{item.originalUri.getPath()}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE));
                item.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE));
            }
            cursor.close();
        }
    }

    private double parseGpsCoordinate(String s, String ref) {
        // Input must look like EXIF rational triples such as "40/1,30/1,36/1"; a string lacking
        // either a comma or a slash returns 0.
        if (TextUtils.isEmpty(s)) {
            return 0;
        } else if (!(s.contains(",") && s.contains("/"))) {
            return 0;
        } else if (s.length() <= 1) {
            return 0;
        }

        boolean isTruePoint = true;
        // A south or west reference, or a leading minus sign, makes the result negative.
        if (!TextUtils.isEmpty(ref) && ("W".equals(ref) || "S".equals(ref))) {
            isTruePoint = false;
        }

        char longChar = s.charAt(0);
        if ('-' == longChar) {
            s = s.substring(1, s.length());
            isTruePoint = false;
        }
        String[] points = s.split(",");
        String[] point1 = points[0].split("/");
        String[] point2 = points[1].split("/");
        String[] point3 = points[2].split("/");
        // Degrees, minutes and seconds are each divided out and summed: "40/1,30/1,36/1" gives 40
        // + 30/60 + 36/3600 = 40.51, or -40.51 with ref "S".
        double value1 = Double.parseDouble(point1[0]) / Double.parseDouble(point1[1]);
        double value2 = Double.parseDouble(point2[0]) / (Double.parseDouble(point2[1]) * 60);
        double value3 = Double.parseDouble(point3[0]) / (Double.parseDouble(point3[1]) * 3600);
        if (isTruePoint) {
            return value1 + value2 + value3;
        } else {
            return -(value1 + value2 + value3);
        }
    }

    private Point decodeImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel data is decoded just to learn the size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Point size = new Point();
        size.x = options.outWidth;
        size.y = options.outHeight;
        return size;
    }

    private void readExifInfo(PostCardItem item) {
        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(item.originalUri.getPath());
            int picWidth;
            int picHeight;
            String stringWidth = exif.getAttribute(android.media.ExifInterface.TAG_IMAGE_WIDTH);
            String stringHeight = exif.getAttribute(android.media.ExifInterface.TAG_IMAGE_LENGTH);
            // Missing, zero or negative EXIF dimensions fall back to the decoded bounds.
            if (TextUtils.isEmpty(stringWidth) || TextUtils.isEmpty(stringHeight)) {
                Point size = decodeImageSize(item.originalUri.getPath());
                picWidth = size.x;
                picHeight = size.y;
            } else {
                picWidth = Integer.parseInt(stringWidth);
                picHeight = Integer.parseInt(stringHeight);
                if (picWidth <= 0 || picHeight <= 0) {
                    Point size = decodeImageSize(item.originalUri.getPath());
                    picWidth = size.x;
                    picHeight = size.y;
                }
            }
            int orientation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 0);
            // Sizes are stored as displayed, so a 4000x3000 file tagged ROTATE_90 is recorded as
            // 3000x4000.
            if (orientation == android.media.ExifInterface.ORIENTATION_ROTATE_90 ||
                    orientation == android.media.ExifInterface.ORIENTATION_ROTATE_270) {
                int dest = picWidth;
                picWidth = picHeight;
                picHeight = dest;
            }
            item.picture_width = picWidth;
            item.picture_height = picHeight;
            String longitude = exif.getAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE);
            String latitude = exif.getAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE);
            // If either GPS tag is missing, both coordinates come from MediaStore instead.
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                loadLocationFromMediaStore(item);
            } else {
                String longitudeRef = exif.getAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF);
                String latitudeRef = exif.getAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF);
                item.latitude = parseGpsCoordinate(latitude, latitudeRef);
                item.longitude = parseGpsCoordinate(longitude, longitudeRef);
            }
        } catch (Exception e) {
            MJLogger.e("PostCardExifAsyncTask", e);
        }
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        readExifInfo(item);
        // The return value is unused; the results travel through the item.
        return null;
    }

    @Override
    protected void onPreExecute() {

    }
}
