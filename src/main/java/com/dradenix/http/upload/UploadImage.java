/*
 * Uploads one file through the shared upload base as an image part; every constructor ends in the
 * file, url and listener form, and upload runs the request on the calling thread and returns its
 * text.
 */
package com.dradenix.http.upload;

import com.dradenix.requestcore.MJToBaseUpload;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_FILE;

import java.io.File;

/**
 * Uploads one picture as the multipart part "file" to the given upload url; the answer is the
 * server's text (for the share upload, the picture's url).
 */
public class UploadImage extends MJToBaseUpload {

    public UploadImage(String path, String url) {
        this(new File(path), url, null);
    }

    public UploadImage(String path, String url, ProgressListener progressListener) {
        this(new File(path), url, progressListener);
    }

    public UploadImage(File file, String url) {
        this(file, url, null);
    }

    /**
     * The other constructors pass null as the listener, and the path ones wrap the path in a File
     * without checking that it exists.
     */
    public UploadImage(File file, String url, ProgressListener progressListener) {
        super(file, url, progressListener);
    }

    @Override
    protected MJMethod getMethod() {
        return new POST_FILE() {
            @Override
            protected okhttp3.MediaType getMediaType() {
                return okhttp3.MediaType.parse("image/*");
            }
        };
    }

    /**
     * Blocks; null when the upload failed.
     */
    public String upload() {
        return executeSync();
    }
}
