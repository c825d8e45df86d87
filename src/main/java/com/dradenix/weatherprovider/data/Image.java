/*
 * Holds one picture reference with its width, height and two callback strings. It is used by
 * dressing items and splash entries; its strings start empty, and toString shows values only in
 * debug mode.
 */
package com.dradenix.weatherprovider.data;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;

public class Image implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mImage = "";
    public int mWidth;
    public int mHeight;
    public String mCallback = "";
    public String mCallbackClose = "";

    @Override
    public String toString() {

        if (MJLogger.isDebugMode()) {
            return "Image{" +
                    "mImage='" + mImage + '\'' +
                    ", mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mCallback='" + mCallback + '\'' +
                    ", mCallbackClose='" + mCallbackClose + '\'' +
                    '}';
        } else {
            return super.toString();
        }
    }
}
