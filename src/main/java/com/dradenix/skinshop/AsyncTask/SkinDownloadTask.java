/*
 * Downloads a skin's zip archive to a temp folder, unpacks it into the skin's folder and records
 * the skin's info on a background thread, reporting progress and the outcome to a listener and on
 * the event bus. doInBackground runs an optional pay check, then downloadSkinZip and unzipFile in
 * turn. Both phases write shared progress fields that onProgressUpdate turns into one 0–1000
 * value: download fills 0–900 and unzip fills 900–1000. onPreExecute increments
 * SkinDownloadManager, and onPostExecute or onCancelled decrements it; the stopped flag set in
 * onCancelled halts progress reporting and aborts extraction.
 */
package com.dradenix.skinshop.AsyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.bus.Bus;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.skinshop.entiy.BaseDownloadEvent;
import com.dradenix.skinshop.entiy.SKinDetailCancelEvent;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.util.SkinUtil;
import com.dradenix.skinshop.util.Util;
import com.dradenix.skinshop.view.SkinDownloadManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkinDownloadTask extends MJAsyncTask<String, Integer, Integer> {

    /**
     * Callbacks come from onPreExecute, onProgressUpdate, onPostExecute and onCancelled; onResult
     * receives the code from doInBackground: 5 on success, -2 on failure, -199 after a
     * detail-cancel event, or a non-zero pay-check code.
     */
    public interface SkinDownLoadListener {
        void onResult(Integer ret);

        void onProgress(float progress);

        void onDownloadStart();

        void onDownloadCancelled();
    }

    /**
     * Written by the download callbacks and read after downloadSync returns; reset to false at the
     * start of each download.
     */
    boolean downloadSuccess = false;
    /**
     * Last percent published during download; a new update goes out only once the percent has
     * grown by at least 3 points.
     */
    int lastReportedPercent = 0;
    public boolean stopped = false;
    private WeakReference<Activity> activityRef;

    private String zipPath;
    private SkinDownLoadListener listener;
    private SkinSDInfo skinInfo;

    // progress
    private boolean sizeKnown;
    /**
     * Holds the total size in KB during download but the zip's entry count during extraction;
     * sizeKnown tells onProgressUpdate which meaning applies.
     */
    private long totalSizeKb;
    private long downloadedSizeKb;
    /**
     * Entries published so far in the unzip phase; the numerator of the 900–1000 progress range.
     */
    private int extractedEntries = 0;

    private Context appContext;

    /**
     * Set only by onSkinDetailCancel; it does not stop the work, it only makes doInBackground
     * return -199 instead of -2 when the run fails.
     */
    public boolean cancelled;

    public SkinDownloadTask(SkinSDInfo skin, WeakReference<Activity> activityRef, SkinDownLoadListener listener) {
        super(ThreadPriority.NORMAL);
        this.appContext = AppDelegate.getAppContext();
        this.skinInfo = skin;
        this.listener = listener;
        File downloadFile = new File(SkinFolder.getExternalAppRoot(appContext), "temp");
        if (!downloadFile.exists())
            downloadFile.mkdirs();
        // The zip is named after the skin id inside the temp folder, so downloading the same skin
        // again writes to the same file.
        zipPath = downloadFile.getAbsolutePath() + "/" + skinInfo.getId() + ".zip";
        this.activityRef = activityRef;
    }

    /**
     * Returns value/total as a percent in the default locale, rounded half-up to fractionDigits;
     * callers pass 0 and parse the text as an int, e.g. 512 of 1024 gives "50". When total is 0
     * the quotient is not finite, the text is not a number and parsing throws.
     */
    private String formatPercent(double value, double total, int fractionDigits) {
        DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
        nf.setMaximumFractionDigits(fractionDigits);
        nf.setRoundingMode(RoundingMode.HALF_UP); // set round mode

        return nf.format(value / total * 100);
    }

    private boolean isActivityAlive() {
        if (this.activityRef != null) {
            Activity mActivity = activityRef.get();
            if (mActivity != null && !mActivity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    private boolean downloadSkinZip() {
        String downloadURL = "skin/SkinDownload?SkinID=" + skinInfo.getId();
        downloadSuccess = false;
        lastReportedPercent = 0;
        File targetFile = new File(zipPath);
        DownloadRequest request = new DownloadRequest(targetFile, "https://skinstore.example/" + downloadURL, new ProgressListener() {

            @Override
            public void onProgress(long progress, long total, boolean done) {
                // Progress after onCancelled is dropped. Sizes are kept in KB for
                // onProgressUpdate, which reads these fields rather than the published values.
                if (!stopped) {
                    sizeKnown = true;
                    totalSizeKb = total / 1024;
                    downloadedSizeKb = progress / 1024;
                    int pct = 0;
                    try {
                        pct = Integer.parseInt(formatPercent(progress, total, 0));
                    } catch (Exception e) {
                        MJLogger.e("SkinDownloadTask", e);
                    }
                    // Throttles updates: with lastReportedPercent at 0, percents 1 and 2 publish
                    // nothing, 3 publishes, and the next goes out at 6 or higher. If parsing
                    // failed, pct stays 0 and nothing is published.
                    if (pct - lastReportedPercent >= 3) {
                        lastReportedPercent = pct;
                        publishProgress(new Integer[]{0, (int) progress / 1024});
                    }
                }
            }
        });
        // downloadSync blocks this background thread until the request ends; an exception leaves
        // downloadSuccess false.
        try {
            request.downloadSync(new DownloadRequest.DownloadCallback() {
                @Override
                public void onSuccess() {
                    downloadSuccess = true;
                }

                @Override
                public void onFailure() {
                    downloadSuccess = false;
                }
            });
        } catch (Exception e) {
            MJLogger.e("SkinDownloadTaskdownload", e);
        }
        MJLogger.debug("progress", "download state " + downloadSuccess);
        return downloadSuccess;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String skinPath = SkinFolder.getSkinDir(appContext, skinInfo.getId()).getAbsolutePath();
        int result = 0;
        // Paid skins (pay type "1") are checked first; any non-zero code is returned as is,
        // skipping the download and the cleanup below.
        if ("1".equals(skinInfo.getPayType())) {
            result = SkinUtil.fetchApplyValid(skinInfo.getId());
        }
        if (result != 0) {
            return result;
        }else if (isActivityAlive() && downloadSkinZip() && unzipFile(zipPath, skinPath)) {
            boolean isWrite2File = SkinUtil.writeSkinInfoFile(skinInfo, skinPath + "/skininfo.txt");
            SkinUtil.saveSkinInfo(appContext, skinInfo.getId());
            SkinUtil.writeLicence(skinPath, skinInfo);
            SkinUtil.saveSkinInfo(AppDelegate.getAppContext(), skinInfo.getId());
            // Only the written skininfo.txt decides success; if writing it fails, control falls
            // through and the new skin folder is deleted.
            if (isWrite2File) {
                return 5;
            }
        }
        // Any failure removes both the zip and the partly filled skin folder; on success the zip
        // stays in the temp folder.
        Util.deleteFileByPath(zipPath);
        Util.deleteDirectory(SkinFolder.getSkinDir(appContext, skinInfo.getId()).getAbsolutePath());
        if (cancelled) {
            return -199;
        } else {
            return -2;
        }
    }

    /**
     * Extracts every entry of zipPath under targetFolder and returns true only if all of them were
     * written. Any exception, including the stop check and the path check, is logged and gives
     * false, and files already extracted stay in place. The streams and the ZipFile are closed in
     * finally.
     */
    public boolean unzipFile(String zipPath, String targetFolder) {
        OutputStream out = null;
        InputStream in = null;
        ZipFile zf = null;

        boolean isSuccess = false;
        try {
            File zipFile = new File(zipPath);
            File targetDir = new File(targetFolder);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            // From Android N the ZipFile constructor takes a charset, so entry names are decoded
            // as GBK; older versions use the default decoding.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                zf = new ZipFile(zipFile);
            } else {
                zf = new ZipFile(zipFile, Charset.forName("GBK"));
            }
            // Switches onProgressUpdate to the unzip formula and reuses totalSizeKb as the entry
            // count, e.g. with 20 entries the fifth gives 5/20*100 + 900 = 925.
            sizeKnown = false;
            totalSizeKb = zf.size();
            publishProgress(new Integer[]{zf.size(), 0});
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                if (extractedEntries <= totalSizeKb) {
                    publishProgress(new Integer[]{0, ++extractedEntries});
                }
                // Checked once per entry, so a cancel takes effect between entries; the throw is
                // caught below and the call returns false.
                if (stopped)
                    throw new Exception();
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                // One input and one output stream are reused: the previous entry's stream is
                // closed before the next opens, and the last ones are closed in finally.
                if (in != null) {
                    in.close();
                }
                in = zf.getInputStream(entry);
                String fileName = null;

                File file = null;
                fileName = targetFolder + File.separator + entry.getName();
                // The whole path is encoded as ISO-8859-1 bytes and those bytes are decoded as
                // GB2312; characters ISO-8859-1 cannot hold become '?' before decoding.
                fileName = new String(fileName.getBytes("8859_1"), "GB2312");
                file = new File(fileName);
                // reject entries that would be written outside the target folder
                if (!file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    throw new Exception();
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file entry may come without an entry
                // for its folder.
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                }
                if (out != null) {
                    out.close();
                }
                out = new FileOutputStream(file);
                byte[] buffer = new byte[1024 * 8];
                int numRead;
                while ((numRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, numRead);
                }
            }
            isSuccess = true;
        } catch (Exception ex) {
            isSuccess = false;
            MJLogger.e("SkinDownloadTaskzipFile", ex);
        } finally {
            if (null != out) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (null != zf) {
                try {
                    zf.close();
                } catch (IOException e) {
                }
            }

        }
        return isSuccess;
    }

    /**
     * Runs on the main thread and only raises the flag that doInBackground reads after a failed
     * run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinDetailCancel(SKinDetailCancelEvent event) {
        cancelled = true;
    }

    /**
     * Also called directly from onPostExecute for every result other than 5, so each run that ends
     * without success decrements the manager here and the listener hears of a cancel.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.stopped = true;
        SkinDownloadManager.getInstance().decrement();
        listener.onDownloadCancelled();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Success decrements here; every other result goes through onCancelled, which decrements
        // and stops further progress, and then a -1 event with 0 progress is posted.
        if (result == 5) {
            SkinDownloadManager.getInstance().decrement();
        }
        if (result != 5) {
            onCancelled();
            Bus.getInstance().post(new BaseDownloadEvent(-1, 0.0F, skinInfo.getId()));
        } else {
            Bus.getInstance().post(new BaseDownloadEvent(1, 100f, skinInfo.getId()));
        }
        // The listener gets the result only while the activity is alive and the task was not
        // cancelled.
        if (isActivityAlive()) {
            if (isCancelled()) {
                return;
            }
            listener.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SkinDownloadManager.getInstance().increment();
        listener.onDownloadStart();
    }

    /**
     * Scales progress to 0–1000. During download the integer percent of the KB fields is
     * multiplied by 9, so 512 of 1024 KB gives 50 and then 450. During unzip, entries/total*100 is
     * added to 900. A parse failure reports 0.
     */
    @Override
    protected void onProgressUpdate(Integer... progresses) {
        if (!stopped) {
            float progress = 0;
            if (sizeKnown) {
                try {
                    progress = Integer.parseInt(formatPercent(downloadedSizeKb, totalSizeKb, 0));
                    progress = progress * 9;
                } catch (Exception e) {
                    progress = 0;
                }
            } else {
                progress = ((float) extractedEntries) / totalSizeKb * 100;
                progress += 90 * 10;
            }
            listener.onProgress(progress);
            Bus.getInstance().post(new BaseDownloadEvent(0, progress, skinInfo.getId()));
        }
        super.onProgressUpdate(progresses);
    }

}
