/*
 * Saves a bitmap under a millisecond-timestamp name in the DCIM/Camera folder of external storage,
 * then registers it with the media store and asks the media scanner to index it. The bitmap and
 * activity fields must be set before run, since the activity supplies the content resolver and
 * sends the broadcast. A media store failure is only logged, and the broadcast is still sent.
 */
package com.dradenix.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import java.io.File;
import java.io.FileNotFoundException;

class SaveOriginRunnable extends MJRunnable {
    Bitmap bitmap;
    CameraActivity activity;

    protected SaveOriginRunnable() {
        super(null);
    }

    @Override
    public void run() {
        String PHOTOS_DIR = Environment.getExternalStorageDirectory()
                .toString() + "/DCIM/Camera";
        String name = System.currentTimeMillis() + ".jpg";
        final File srcDir = new File(PHOTOS_DIR, name);
        BitmapTool.saveBitmapAsPng(bitmap,
                srcDir.getAbsolutePath());
        try {
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), srcDir.getAbsolutePath(), name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + srcDir.getAbsolutePath())));
        MJLogger.debug("CameraActivity", "saveOrigin " + srcDir.getAbsolutePath());
    }
}
