/*
 * Posts a log file to a storage url given at run time, adding the token and key as form fields;
 * uploadFile sends it on the calling thread and returns the answer text.
 */
package com.dradenix.http.upload;

import com.dradenix.requestcore.MJToBaseUpload;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_FILE;

import java.io.File;

/**
 * Uploads a log file to the cloud-storage url the server handed out, with its upload token and
 * the key to store it under; the storage answers JSON naming the key.
 */
public class UploadQNLogFile extends MJToBaseUpload {

    public UploadQNLogFile(String url, File file, String token, String key) {
        super(file, url, null);
        // Both fields are set here, before any upload can run.
        putParam("token", token);
        putParam("key", key);
    }

    @Override
    protected MJMethod getMethod() {
        return new POST_FILE();
    }

    /**
     * Blocks; null when the upload failed.
     */
    public String uploadFile() {
        return executeSync();
    }
}
