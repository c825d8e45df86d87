/*
 * Turns WebView download requests into requests for the app's download manager. The listener
 * guesses a file name from the url, content disposition and mime type. download then picks the
 * target folder, builds the full path and hands the url and path to MJDownLoadManager.
 */
package com.dradenix.webview.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;

import java.io.File;

/**
 * Downloads files a web page offers (apps and the like) through the app's download manager,
 * into the app's download folder.
 */
public class MJDownLoad {

    private final Context context;

    /** BrowserActivity makes one while it is constructed, before it has a base context. */
    public MJDownLoad(Context context) {
        // The context is only stored here and is first used when a download starts, so it only has
        // to be usable by then.
        this.context = context;
    }

    /** Listener for a WebView: each download link of the page is downloaded here. */
    public DownloadListener getDownloadListener() {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                download(Uri.parse(url), URLUtil.guessFileName(url, contentDisposition, mimetype), mimetype);
            }
        };
    }

    public void download(Uri uri, String fileName, String mimeType) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            // A caller that passes no name gets one guessed from the url and the mime type alone.
            fileName = URLUtil.guessFileName(uri.toString(), null, mimeType);
        }
        // getExternalFilesDir returns null when external storage is not available, and the
        // internal files folder is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        MJDownLoadManager.getInstance().startDownload(new MJDownloadRequest(uri.toString(),
                new File(dir, fileName).getAbsolutePath()));
    }
}
