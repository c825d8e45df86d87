/*
 * Turns the picked image into a local file, reads the last remembered location, and sends both
 * with the colour and distance tags in one upload request. Results go to the UpLoadCallback: a
 * progress value first, then one onUploadResult carrying success, an error text or the server's
 * photo id.
 */
package com.dradenix.mjweather.thunderstorm;

import android.content.Context;
import android.net.Uri;

import com.dradenix.base.MJPresenter;
import com.dradenix.camera.model.Image;
import com.dradenix.http.thunderstorm.TsPhotoUploadRequest;
import com.dradenix.http.thunderstorm.TsPhotoUploadResponse;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads a storm photo with its two tags at the user's last known place.
 */
class TsUploadPhotoPresenter extends MJPresenter<UpLoadCallback> {

    private final Context context;

    TsUploadPhotoPresenter(UpLoadCallback callback, Context context) {
        super(callback);
        this.context = context;
    }

    void uploadPhoto(Image image, String color, String distance) {
        File file = toFile(image == null ? null : image.originalUri);
        // No image, no original uri, or an unreadable content uri all end here without a request.
        if (file == null) {
            callback.onUploadResult(false, "no photo", 0);
            return;
        }
        MJLocation location = HistoryLocationHelper.getHistoryLocation(context, MJLocationSource.AMAP_LOCATION);
        // Without a remembered location, the photo is sent at latitude and longitude 0.
        double lat = location == null ? 0 : location.getLatitude();
        double lon = location == null ? 0 : location.getLongitude();
        callback.onProgressUpdate(0);
        new TsPhotoUploadRequest(file, color, distance, lat, lon).execute(new MJHttpCallback<TsPhotoUploadResponse>() {
            @Override
            protected void onSuccess(TsPhotoUploadResponse resp) {
                // Progress is reported as 0 when the request starts and as 360 on success, before
                // the result; a failure sends no further progress.
                callback.onProgressUpdate(360);
                callback.onUploadResult(true, null, resp.photo_id);
            }

            @Override
            protected void onFailed(MJException e) {
                // On failure the photo id is 0 and the message is the exception's.
                callback.onUploadResult(false, e.getMessage(), 0);
            }
        });
    }

    /**
     * A bare path (the original, as the camera's pictures keep it) or a file uri is used as it is;
     * a content uri is copied to the cache first.
     */
    private File toFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A scheme-less uri comes from parsing a bare path; the file is not checked for existence
        // here.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Every content uri is copied to the same cache name, so each copy replaces the previous
        // one.
        File out = new File(context.getCacheDir(), "ts_upload.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
