/*
 * Writes EXIF metadata into a captured image once a location lookup finishes. Both onLocateSuccess
 * and onLocateError resolve the uri to a file path and read the image's pixel size from its
 * header. They then stamp width, height, the capture time and the device model through
 * ExifInterface, and the success path also writes GPS latitude and longitude with their hemisphere
 * references. The work runs in an MJAsyncTask started with ThreadType.IO_THREAD, and the
 * constructor's callback is run from onPostExecute. A null uri makes either handler return at
 * once, so no task is started and the callback is not run.
 */
package com.dradenix.camera.location;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dradenix.camera.utils.FileUtils;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationListener implements MJLocationListener {

    private Context context;
    private Date date;
    private Uri uri;
    private String model;
    private Runnable callback;

    public LocationListener(Context context, Uri uri, Runnable callback) {
        this.context = context;
        // Taken in the constructor, so the EXIF DateTime records the moment this listener was
        // created, not when the location result arrives.
        this.date = new Date();
        this.uri = uri;
        this.model = Build.MODEL;
        this.callback = callback;
    }

    /**
     * Uses the EXIF DateTime pattern, with colons in the date part; a new formatter per call keeps
     * the tasks from sharing one SimpleDateFormat, which is not thread-safe.
     */
    private String formatExifDateTime() {
        return new SimpleDateFormat(
                "yyyy:MM:dd HH:mm:ss",
                Locale.getDefault()
        ).format(date);
    }

    /**
     * Formats decimal degrees as an EXIF rational triple "degrees/1,minutes/1,seconds/1".
     */
    private String formatCoordinate(double d) {
        String ret;
        // Each step truncates rather than rounds: for 45.125 the degrees are 45, the fraction
        // 0.125 times 60 gives 7.5 so minutes are 7, and the leftover 0.5 times 60 gives seconds
        // 30, yielding 45/1,7/1,30/1.
        int degrees = (int) d;
        int minutes = (int) ((d % 1) * 60d);
        int seconds = (int) ((((d % 1) * 60d) % 1) * 60d);
        // For a negative input the degrees keep their sign while minutes and seconds are written
        // positive; the callers pass absolute values and carry the sign in the reference tags
        // instead.
        ret = String.valueOf(degrees) + "/1,"
                + String.valueOf(minutes < 0 ? minutes * -1 : minutes) + "/1,"
                + String.valueOf(seconds < 0 ? seconds * -1 : seconds) + "/1";
        return ret;
    }

    /**
     * Left empty; only the success and error callbacks write to the file.
     */
    @Override
    public void onOtherDataReady(MJLocation location) {

    }

    @Override
    public void onLocateError(MJLocation location) {
        if (null == uri) {
            return;
        }

        new MJAsyncTask<Void, Void, Void>(ThreadPriority.NORMAL) {
            @Override
            protected Void doInBackground(Void... arg0) {
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_CAMERA_LOCATION_FAIL);

                String filename;
                // A file uri already holds the path; any other scheme goes through FileUtils with
                // the content resolver, and an empty or null result skips the EXIF write.
                if ("file".equals(uri.getScheme())) {
                    filename = uri.getPath();
                } else {
                    filename = FileUtils.getImagePath(context.getContentResolver(), uri);

                }

                if (TextUtils.isEmpty(filename)) {
                    return null;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image header, so outWidth and outHeight are filled without
                // loading the pixels into memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filename, options);
                String width = String.valueOf(options.outWidth);
                String height = String.valueOf(options.outHeight);

                try {
                    ExifInterface exifInterface = new ExifInterface(filename);
                    exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, width);
                    exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, height);
                    exifInterface.setAttribute(ExifInterface.TAG_DATETIME, formatExifDateTime());
                    exifInterface.setAttribute(ExifInterface.TAG_MODEL, model);
                    // saveAttributes rewrites the file with every attribute set above; an
                    // IOException from opening or saving is logged and not rethrown.
                    exifInterface.saveAttributes();
                } catch (IOException e) {
                    MJLogger.e("LocationListener", e);
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callback.run();
            }
        }.execute(ThreadType.IO_THREAD);
    }

    @Override
    public void onLocateSuccess(final MJLocation location) {
        if (null == uri) {
            return;
        }

        // Read before the task is created so the anonymous task captures the values as final
        // locals.
        final double longitude = location.getLongitude();
        final double latitude = location.getLatitude();

        new MJAsyncTask<Void, Void, Void>(ThreadPriority.NORMAL) {
            @Override
            protected Void doInBackground(Void... arg0) {
                // The sign is stripped here and expressed instead through the E/W and N/S
                // reference tags written below.
                String longitudeStr = formatCoordinate(longitude < 0 ? -longitude : longitude);
                String latitudeStr = formatCoordinate(latitude < 0 ? -latitude : latitude);

                String filename;
                if ("file".equals(uri.getScheme())) {
                    filename = uri.getPath();
                } else {
                    filename = FileUtils.getImagePath(context.getContentResolver(), uri);

                }

                if (TextUtils.isEmpty(filename)) {
                    return null;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filename, options);
                String width = String.valueOf(options.outWidth);
                String height = String.valueOf(options.outHeight);

                try {
                    ExifInterface exifInterface = new ExifInterface(filename);
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeStr);
                    // A value of exactly zero falls into the else branch and is tagged W, and
                    // likewise S for latitude.
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeStr);
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
                    exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, width);
                    exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, height);
                    exifInterface.setAttribute(ExifInterface.TAG_DATETIME, formatExifDateTime());
                    exifInterface.setAttribute(ExifInterface.TAG_MODEL, model);
                    exifInterface.saveAttributes();
                } catch (IOException e) {
                    MJLogger.e("LocationListener",e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callback.run();
            }
        }.execute(ThreadType.IO_THREAD);
    }
}
