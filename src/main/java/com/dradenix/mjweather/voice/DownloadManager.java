/*
 * Downloads the named archive from the voice base url on its own thread, unpacks it into
 * VoiceConstants.voiceDir, and creates the hasDownloadFile marker. cancel only sets a flag, which
 * is read between archive entries, before the marker is made, and both before and after the done
 * call is posted to the main thread. IOExceptions are logged and end the run with no callback.
 */
package com.dradenix.mjweather.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the voice clips archive, unpacks it into the voice folder and marks the voice data as
 * downloaded; the listener hears of it on the main thread. A failed or cancelled download leaves
 * the mark unset and tells no one.
 */
public class DownloadManager {
    static final String BASE_URL = "https://cdn.api.dradenix.com/voice/";

    public interface DownloadListener {
        void onDownloadDone(boolean isSetupPlugIn);
    }

    private final String fileName;
    private final DownloadListener listener;
    /**
     * The field is volatile so the worker thread sees a cancel made on another thread.
     */
    private volatile boolean cancelled;

    public DownloadManager(Context context, String fileName, DownloadListener listener) {
        this.fileName = fileName;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public void start(final boolean isSetupPlugIn) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                    if (!cancelled && listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is checked again because cancel may come after posting
                                // but before the main thread runs this.
                                if (!cancelled) {
                                    listener.onDownloadDone(isSetupPlugIn);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    MJLogger.e("DownloadManager", e);
                }
            }
        }, "voice-download").start();
    }

    void download() throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new MJServerInterceptor()).build();
        // The url is the base url followed by the file name as given.
        Response response = client.newCall(new Request.Builder().url(BASE_URL + fileName).build()).execute();
        try {
            // A non-success status or a missing body raises an IOException, which start logs.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("voice download: HTTP " + response.code());
            }
            File dir = new File(VoiceConstants.voiceDir);
            unzip(response.body().byteStream(), dir);
        } finally {
            // Closing the response releases the connection even if unpacking throws.
            response.close();
        }
        // Example: a cancel during unpacking stops after the current entry and writes no marker,
        // so the voice data still counts as not downloaded.
        if (!cancelled) {
            new File(VoiceConstants.hasDownloadFile).createNewFile();
        }
    }

    private void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        // Cancel is checked only between entries, so the entry being written is finished first.
        while (!cancelled && (entry = zip.getNextEntry()) != null) {
            File out = new File(dir, entry.getName());
            // An entry whose canonical path does not start with the folder's path, such as "../x",
            // is skipped.
            if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                continue;
            }
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            // Parent folders are made here because a file entry may come before its directory
            // entry or have none.
            out.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(out);
            try {
                int n;
                while ((n = zip.read(buffer)) > 0) {
                    fos.write(buffer, 0, n);
                }
            } finally {
                fos.close();
            }
        }
    }
}
