/*
 * Downloads a URL into a given File and forwards byte counts, throttled whole-number percentages
 * and the final result to a DownLoadSizeCallback. On failure the partial file is deleted before
 * the callback is told.
 */
package com.dradenix.appupdate;

import com.dradenix.appupdate.callback.DownLoadSizeCallback;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.tool.FileTool;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DownLoadAppTask {

    /**
     * The last percent reported. It is kept per instance, so a second download on the same
     * instance starts from the old value.
     */
    private int lastPercent = 0;

    /**
     * Rounds half up to the given number of decimals. For example, 125 of 1000 bytes with 0 digits
     * gives 12.5, which formats as "13".
     */
    private String formatPercent(double download, double fileSize, int fractionDigits) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(fractionDigits);    //设置精准度
        df.setRoundingMode(RoundingMode.HALF_UP);       //设置四舍五入
        return df.format(download / fileSize * 100);
    }

    public void download(String url, final File file, final DownLoadSizeCallback callback) {
        new DownloadRequest(file, url, new ProgressListener() {
            @Override
            public void onProgress(long downloadedBytes, long totalBytes, boolean progressFinished) {
                // Skips the final event and progress reports whose total size is unknown (-1),
                // since no percentage can be computed from them.
                if (!progressFinished && totalBytes != -1) {
                    callback.onSizeChanged(downloadedBytes, totalBytes);
                    int currentPercent = Integer.parseInt(formatPercent(downloadedBytes, totalBytes, 0));
                    // Reports only after a rise of at least 3 points, or when the download reaches
                    // 100. For example, after 10 the next report is at 13 or more, and 11 and 12
                    // are not sent.
                    if (lastPercent + 3 <= currentPercent || currentPercent == 100) {
                        lastPercent = currentPercent;
                        callback.onProgress(lastPercent);
                    }
                }
            }
        }).download(new DownloadRequest.DownloadCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                // Deletes the partial file before reporting the failure.
                FileTool.deleteFile(file.getAbsolutePath());
                callback.onFailed();
            }
        });
    }
}
