/*
 * Posts one zip file to a fixed log host with a plain POST_FILE, no extra form fields and no
 * progress listener.
 */
package com.dradenix.http.upload;

import com.dradenix.requestcore.MJToBaseUpload;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_FILE;

import java.io.File;

/**
 * Uploads a zipped event log to the log host; any answer text means it arrived.
 */
public class UploadLogFile extends MJToBaseUpload {

    public UploadLogFile(File zip) {
        super(zip, "https://v1.log.weather-service.example/log/upload", null);
    }

    @Override
    protected MJMethod getMethod() {
        return new POST_FILE();
    }
}
