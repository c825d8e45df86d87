/*
 * Parses the EXIF block of an in-memory JPEG with android.media.ExifInterface and maps its
 * orientation tag to clockwise degrees.
 */
package com.dradenix.camera.model;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the orientation of a JPEG from its EXIF data.
 */
public class Exif {

    /**
     * Degrees the picture must be turned to stand upright: 0, 90, 180 or 270; 0 without EXIF data.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag defaults to normal; mirrored and transposed values also fall to 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable bytes count as having no EXIF data, so callers never see the exception.
            return 0;
        }
    }
}
