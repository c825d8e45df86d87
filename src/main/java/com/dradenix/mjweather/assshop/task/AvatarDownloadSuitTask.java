/*
 * Downloads an avatar suit in the background and reports one combined progress value to a
 * listener. doInBackground first fetches the avatar file, then unzips it or copies it as a single
 * PNG into the avatar prefix folder, optionally splits it into images through AvatarImageUtil, and
 * finally downloads and unzips the suit's voice package before saving the avatar to the database.
 * Each worker stage publishes progress in its own encoding, and onProgressUpdate maps these onto
 * one scale ending at 1000, using the downloading flag and totalSizeKb set by the avatar download.
 * filePath is also shared state: downloadAvatarFile sets it and the later steps read it, so the
 * download must run first.
 */
package com.dradenix.mjweather.assshop.task;

import android.text.TextUtils;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.data.enumdata.AVATAR_DATA_TYPE;
import com.dradenix.mjweather.assshop.db.AvatarDBManager;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import okhttp3.OkUrlFactory;

/**
 * No input parameters, Integer progress codes that onProgressUpdate decodes, and a Boolean success
 * value delivered to onPostExecute or onCancelledWithResult.
 */
public class AvatarDownloadSuitTask extends MJAsyncTask<Void, Integer, Boolean> {
    private final String logTag = AvatarDownloadSuitTask.class.getSimpleName();
    private AvatarInfo avatarInfo;
    /**
     * True while the avatar file is being fetched, when onProgressUpdate reads the second progress
     * value as KB received. doInBackground clears it after the download succeeds, which switches
     * decoding to 500 plus the first value.
     */
    private boolean downloading = true;
    /**
     * Public so callers can stop the avatar download: downloadAvatarFile checks it before
     * connecting, after reading the response header and before each buffer write, and
     * onProgressUpdate drops updates once it is set.
     */
    public boolean cancelled = false;
    /**
     * True from onPreExecute until onPostExecute or onCancelledWithResult; volatile so other
     * threads read the current state.
     */
    public volatile boolean running = false;
    /**
     * Content length in KB, used as the divisor for download progress; reset to 0 when the task
     * finishes or is cancelled.
     */
    private int totalSizeKb;
    /**
     * Local path of the downloaded avatar file, ending in .zip or .png; set by downloadAvatarFile
     * and read by the unzip, copy and cleanup steps in doInBackground.
     */
    private String filePath;
    private AvatarDownloadTask.OnDownLoadListener listener;


    /**
     * Runs at normal thread priority. The listener may be null, because every callback checks it
     * before use.
     */
    public AvatarDownloadSuitTask(AvatarInfo avatarInfo, AvatarDownloadTask.OnDownLoadListener listener) {
        super(ThreadPriority.NORMAL);
        this.avatarInfo = avatarInfo;
        this.listener = listener;
    }

    /**
     * Deletes every file in the folder and recurses into subfolders, clearing each one and then
     * removing it through deleteFolder; the folder itself is kept. Failed deletes are only logged,
     * and the method returns true whenever it does not throw, including for a missing path.
     */
    private boolean clearFolderContents(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            String[] fileList = file.list();
            for (String temp : fileList) {
                File temp_file;
                if (filePath.endsWith(File.separator)) {
                    temp_file = new File(filePath + temp);
                } else {
                    temp_file = new File(filePath + File.separator + temp);
                }
                if (temp_file.isFile()) {
                    if (!temp_file.delete()) {
                        MJLogger.warn(logTag, "File delete failed");
                    }
                }
                if (temp_file.isDirectory()) {
                    // Clearing first leaves the subfolder empty when deleteFolder removes it;
                    // deleteFolder clears again, so these contents are walked twice.
                    clearFolderContents(filePath + "/" + temp);
                    deleteFolder(filePath + "/" + temp);
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when the file existed and was deleted; a null, missing or undeletable file
     * gives false.
     */
    private boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            try {
                if (!file.delete()) {
                    MJLogger.warn(logTag, "File delete failed");
                    return false;
                }
                return true;
            } catch (Exception e) {
                MJLogger.error(logTag, "delFile Exception " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    private boolean deleteFileByPath(String filePath) {
        try {
            return deleteFile(new File(filePath));
        } catch (Exception e) {
            MJLogger.error(logTag, "delFile Exception " + e.getMessage());
            return false;
        }
    }

    /**
     * Empties the folder and then deletes it. Returns false if the folder itself cannot be
     * deleted, and otherwise the clear result, which is true. An exception is logged and the
     * result reached so far is returned.
     */
    private boolean deleteFolder(String filePath) {
        boolean result = false;
        try {
            result = clearFolderContents(filePath);
            File file = new File(filePath);
            if (!file.delete()) {
                MJLogger.warn(logTag, "File delete failed");
                return false;
            }
        } catch (Exception e) {
            MJLogger.error(logTag, "delFolder Exception " + e.getMessage());
        }
        return result;
    }

    /**
     * Downloads the suit's voice zip into its voice directory and extracts it with
     * unzipWithProgress. With no voice URL or a voiceId of 0 there is nothing to fetch, so it
     * publishes 500, which onProgressUpdate shows as 1000, the end of the scale, and reports
     * success.
     */
    private boolean downloadVoice() {
        EventManager.getInstance().onEvent(EVENT_TAG.VOICE_DOWNLOAD_CLOCK_CLICK, String.valueOf(avatarInfo.voiceId));
        if (TextUtils.isEmpty(avatarInfo.voiceUrl)) {
            publishProgress(500);
            return true;
        }

        if (avatarInfo.voiceId==0){
            publishProgress(500);
            return true;
        }
        String downloadUrl = avatarInfo.voiceUrl;
        String filePathToWrite = new VoicePathManger().getVoiceDir(avatarInfo.voiceId);
        URL url;
        InputStream in = null;
        OutputStream out = null;

        try {
            String fileName = "voice.zip";
            // Paths are joined by plain concatenation, so getVoiceDir must return a directory
            // string ending in a separator for the zip to land inside it.
            File file = new File(filePathToWrite + fileName);
            url = new URL(downloadUrl);
            // The connection uses the shared request client, and the URL passes through
            // MJServerInterceptor.redirect first.
            OkUrlFactory okUrlFactory = new OkUrlFactory(RequestManagerCenter.getInstance().getClient());
            HttpURLConnection connection = okUrlFactory.open(MJServerInterceptor.redirect(url));
            // Two-second connect and read timeouts; a timeout surfaces as an IOException and the
            // method returns false.
            connection.setConnectTimeout(2 * 1000);
            connection.setReadTimeout(2 * 1000);
            int totalSize = connection.getContentLength();
            out = new FileOutputStream(file);
            in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int size;
            int count = 0;
            while ((size = in.read(buffer)) != -1) {
                count++;
                out.write(buffer, 0, size);
                int progress;
                if (totalSize > 0) {
                    // Estimates bytes received by counting 4096-byte chunks, so a short read
                    // counts as a full one. Example: totalSize 40960 after 5 reads gives
                    // 5*100*4096/40960 = 50, published as 250 and shown as 750; values above 100
                    // are clamped, and an unknown length keeps progress at 0.
                    progress = count * 100 * buffer.length / totalSize;
                } else {
                    progress = 0;
                }
                int downloadProgress = progress > 100 ? 100 : progress;
                publishProgress(200 + downloadProgress);
            }
            // totalSize is the zip's content length, which unzipWithProgress uses as the reference
            // for the running compressed size.
            boolean unZipResult = unzipWithProgress(file.getAbsolutePath(), filePathToWrite, totalSize);
            return unZipResult;
        } catch (MalformedURLException e) {
            MJLogger.e(logTag, e);
            return false;
        } catch (IOException e) {
            MJLogger.e(logTag, e);
            return false;
        } finally {
            if (in !=null){
                try {
                    in.close();
                } catch (IOException e) {
                    MJLogger.e(logTag, e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MJLogger.e(logTag, e);
                }
            }
        }

    }


    /**
     * Fetches the avatar resource into filePath: a .zip for official avatars whose URL ends in
     * zip, and a .png otherwise. Returns true only when an HTTP 200 body is fully written; a
     * non-200 status, cancellation or any exception gives false, and an empty durl fails as soon
     * as the URL is built.
     */
    private boolean downloadAvatarFile() {
        String type = "";
        if (!TextUtils.isEmpty(avatarInfo.durl)) {
            type = avatarInfo.durl;
        }
        String rootPath = AvatarImageUtil.rootPath;
        // Makes sure the per-prefix avatar folder exists, since the unzip and copy steps write
        // into it later.
        File rootFile = new File(rootPath + "avatar" + avatarInfo.prefix + "/");
        if (!rootFile.exists()) {
            if (!rootFile.mkdirs()) {
                MJLogger.warn(logTag, "File mkdirs failed");
            }
        }
        if (avatarInfo.type == AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id && type.endsWith("zip")) {
            filePath = rootPath + "avatar" + avatarInfo.id + ".zip";
        } else {
            filePath = rootPath + "avatar" + avatarInfo.id + ".png";
        }
        int pos = 0;
        HttpURLConnection conn = null;
        URL url;
        InputStream is = null;
        FileOutputStream fos = null;
        File file = new File(filePath);
        try {

            // An earlier download at this path is removed so the new bytes start in an empty file.
            if (fileExists(filePath)) {
                deleteFileByPath(filePath);
            }
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    MJLogger.warn(logTag, "File create failed");
                }
            }

            if (cancelled) {
                return false;
            }
            url = new URL(type);
            OkUrlFactory okUrlFactory = new OkUrlFactory(RequestManagerCenter.getInstance().getClient());
            conn = okUrlFactory.open(MJServerInterceptor.redirect(url));
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                int total = conn.getContentLength();
                downloading = true;
                totalSizeKb = total / 1024;
                if (cancelled) {
                    return false;
                }
                // Sends 0 KB received, so the bar starts at the beginning of the download range.
                publishProgress(total / 1024, 0);
                is = conn.getInputStream();
                if (is != null) {
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int num;
                    int percent;
                    while ((num = is.read(buffer)) != -1) {
                        if (cancelled) {
                            return false;
                        }
                        fos.write(buffer, 0, num);
                        pos += num;
                        // Integer division in KB. Example: with a 2,560,000-byte body totalSizeKb
                        // is 2500; after 1,280,000 bytes percent is 1250, and onProgressUpdate
                        // shows 1250/2500*500 = 250.
                        percent = pos / 1024;
                        publishProgress(0, percent);
                    }
                    // When the avatar already has a config file, the prefix folder is emptied so
                    // old extracted files do not mix with the new archive's contents.
                    if (AvatarImageUtil.hasConfigFile(avatarInfo.id, avatarInfo.prefix)) {
                        clearFolderContents(AvatarImageUtil.rootPath + "avatar" + avatarInfo.prefix + "/");
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            MJLogger.error(logTag, e.getMessage());
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    MJLogger.e(logTag, e);
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    MJLogger.e(logTag, e);
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Any exception from the check is treated as the file not existing.
     */
    private boolean fileExists(String filePath) {
        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Extracts every entry of the zip at filePath into folderPath, creating the folder and any
     * parent folders as needed, and skips entries that would resolve outside it. Errors while
     * copying a single entry are only logged inside extractZipEntry and do not make this method
     * return false; only failures opening or walking the archive do.
     */
    private boolean unzipFile(String filePath, String folderPath) {
        ZipFile zipFile = null;
        MJLogger.info("kiwi", "unZipFile() called with: " + "filePath = [" + filePath + "], folderPath = [" + folderPath + "]");
        try {
            File file = new File(filePath);
            File folderFile = new File(folderPath);
            if (!folderFile.exists()) {
                if (!folderFile.mkdirs()) {
                    MJLogger.warn(logTag, "File mkdirs failed");
                }
            }
            zipFile = new ZipFile(file);
            String strPath;
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                strPath = folderPath + File.separator + entry.getName();
                MJLogger.debug(logTag, "str:" + strPath);
                // Takes the path's characters as ISO-8859-1 bytes and decodes those bytes as
                // GB2312, so entry names stored in that charset are read as such; ASCII parts pass
                // through unchanged.
                strPath = new String(strPath.getBytes("8859_1"), "GB2312");
                File subFile = new File(strPath);
                if (!isInsideFolder(folderFile, subFile)) {
                    MJLogger.warn(logTag, "Zip entry outside target folder: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!subFile.isDirectory() && !subFile.mkdirs()) {
                        MJLogger.warn(logTag, "File mkdirs failed");
                    }
                    continue;
                }
                if (!subFile.exists()) {
                    File parentFile = subFile.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    if (!subFile.createNewFile()) {
                        MJLogger.warn(logTag, "File create failed");
                    }
                }
                extractZipEntry(zipFile, entry, subFile);
            }
        } catch (Exception e) {
            MJLogger.info("kiwi", "unZipFile: " + e);
            MJLogger.error(logTag, "zipFile Exception " + e.getMessage());
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    MJLogger.warn(logTag, e.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     * Example: with folder /data/avatar7, an entry ../x.png resolves to /data/x.png and fails;
     * adding the separator to the prefix also stops /data/avatar7x from passing as inside.
     */
    private boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Copies one entry's bytes into file, overwriting it. Exceptions are logged rather than
     * thrown, and both streams are closed in every case.
     */
    private void extractZipEntry(ZipFile zipFile, ZipEntry entry, File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = zipFile.getInputStream(entry);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            MJLogger.warn(logTag, e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    MJLogger.warn(logTag, e.getMessage());
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    MJLogger.warn(logTag, e.getMessage());
                }
            }
        }
    }

    /**
     * Copies src to dest byte for byte, overwriting dest; returns false if opening, reading or
     * writing throws.
     */
    private boolean copyFile(String src, String dest) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            File file = new File(src);
            if (file.exists()) {
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);
                byte[] buffer = new byte[8192];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                return true;
            } else {
                // a missing source file is not treated as a failure
                return true;
            }
        } catch (Exception e) {
            MJLogger.error(logTag, "copyFile Exception " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                MJLogger.warn(logTag, e.getMessage());
            }
        }
    }

    /**
     * Each stage is tried at most twice, because the post-increment lets the loop run only for
     * counts 0 and 1. A failed download, unzip or split returns false at once, which skips the
     * voice download and the database save.
     */
    @Override
    protected Boolean doInBackground(Void... param) {
        if (avatarInfo != null) {
            int avatarId = avatarInfo.id;
            String avatarPrefix = avatarInfo.prefix;
            int downloadTimes = 0;
            boolean downFinish = false;
            while (!downFinish && downloadTimes++ < 2) {
                downFinish = downloadAvatarFile();
            }
            if (!downFinish) {
                MJLogger.warn(logTag, "Avatar download failed!");
                return false;
            }
            // From here on, onProgressUpdate reads the first value as an offset above 500.
            downloading = false;
            int unzipTimes = 0;
            boolean unzipFinish = false;
            while (!unzipFinish && unzipTimes++ < 2) {
                // Uses the filePath set by the last download attempt. Official zip archives are
                // extracted; anything else is copied as the prefix's avatarDefault7 image.
                if (avatarInfo.type == AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id && filePath.endsWith("zip")) {
                    unzipFinish = unzipFile(filePath, AvatarImageUtil.rootPath + "avatar" + avatarPrefix);
                } else {
                    unzipFinish = copyFile(filePath, AvatarImageUtil.rootPath + "avatar" + avatarPrefix + "/avatarDefault7" + "_" + avatarInfo.prefix + ".png");
                }
            }
            if (!unzipFinish) {
                MJLogger.warn(logTag, "Avatar unzip failed!");
                return false;
            }
            // Shown as 550, the start of the split stage.
            publishProgress(50);
            if (AvatarImageUtil.checkAvatarFiles(AvatarImageUtil.getAvatarIndex(), avatarPrefix, avatarInfo.type)) {
                AvatarImageUtil.SpliteProgressListener listener = new AvatarImageUtil.SpliteProgressListener() {
                    @Override
                    public void onProgress(double progress) {
                        // splitting covers the progress range from 50 to 199
                        int overallProgress = (int) Math.floor(progress * 150) + 50 - 1;
                        // Example: progress 0.5 gives floor(75) + 49 = 124, shown as 624; progress
                        // 1.0 gives 199, shown as 699.
                        publishProgress(overallProgress);
                    }
                };

                boolean spliteFinished = false;
                int spliteTimes = 0;
                while (!spliteFinished && spliteTimes++ < 2) {
                    // Building the images holds AvatarImageUtil.lock, so it cannot overlap other
                    // code synchronized on that lock.
                    synchronized (AvatarImageUtil.lock) {
                        spliteFinished = AvatarImageUtil.buildAvatarImages(AvatarImageUtil.getConfigPath(avatarPrefix), avatarPrefix, avatarId, listener);
                    }
                }
                if (!spliteFinished) {
                    MJLogger.warn(logTag, "Avatar splite failed!");
                    return false;
                }
                // The downloaded archive or image is deleted only after a successful split; when
                // no split runs it stays on disk.
                deleteFileByPath(filePath);
                publishProgress(200);
            }



            boolean voiceSuccess = downloadVoice();
            // downFinish is always true at this point because a failed download returned earlier,
            // so the result depends on voiceSuccess. Suits whose strartDate is ad_suit_avatar are
            // not saved.
            if (downFinish && voiceSuccess) {
                if (!"ad_suit_avatar".equals(avatarInfo.strartDate)) {
                    new AvatarDBManager().saveAvatar(avatarInfo);
                }
            }

            return downFinish && voiceSuccess;
        }
        return false;
    }

    /**
     * On cancellation, a false result resets the avatar's progress, the cancelled flag blocks
     * later progress updates, and the listener receives onCancel. A DOWNLOAD_STATUS event with
     * property 2 is also sent, the same value a failed run reports.
     */
    @Override
    protected void onCancelledWithResult(Boolean result) {
        super.onCancelledWithResult(result);
        if (avatarInfo != null && result == false) {
            avatarInfo.progress = 0;
        }
        cancelled = true;
        totalSizeKb = 0;
        if (listener != null) {
            listener.onCancel();
        }
        running = false;
        if (avatarInfo != null) {
            EventManager.getInstance().onEventWithParams(EVENT_TAG.DOWNLOAD_STATUS, String.valueOf(avatarInfo.id), EventParams.getProperty("2"));
        }
    }

    /**
     * Reports DOWNLOAD_STATUS 1 on success and 2 on failure. A failure also shows the network
     * error toast, except for ad_suit_avatar suits. The listener receives the result before
     * running is cleared.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!result) {
            EventManager.getInstance().onEventWithParams(EVENT_TAG.DOWNLOAD_STATUS, String.valueOf(avatarInfo.id), EventParams.getProperty("2"));
            if (!"ad_suit_avatar".equals(avatarInfo.strartDate)) {
                ToastTool.showStringRes(R.string.network_exception);
            }
        } else {
            EventManager.getInstance().onEventWithParams(EVENT_TAG.DOWNLOAD_STATUS, String.valueOf(avatarInfo.id), EventParams.getProperty("1"));
        }
        totalSizeKb = 0;
        if (listener != null) {
            listener.onComplete(result);
        }
        running = false;
    }

    /**
     * Maps the encoded values onto one scale. During the avatar download it shows KB received over
     * totalSizeKb times 500, giving 0 to 500. Afterwards it shows 500 plus the single value: the
     * split range 50 to 200 becomes 550 to 700, the voice download 200 to 300 becomes 700 to 800,
     * and voice unzip 300 to 500 becomes 800 to 1000.
     */
    @Override
    protected void onProgressUpdate(Integer... downLoadProgress) {
        super.onProgressUpdate(downLoadProgress);
        if (cancelled) {
            return;
        }
        float progress;
        // while the avatar file is downloading, the second value is the received size in KB
        if (downloading) {
            progress = (float) downLoadProgress[1] / (float) totalSizeKb * 500;
        } else {
            progress = 500 + downLoadProgress[0];
        }
        MJLogger.debug(logTag, "downloadProgress:" + progress);

        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * Streams the zip at zipFileName into outputDirectory and publishes 300 plus up to 200 as the
     * running compressed size grows against totalSize. Returns false if the output folder or a
     * directory entry cannot be created, if a file entry fails to write, or if anything else
     * throws.
     */
    public boolean unzipWithProgress(String zipFileName, String outputDirectory, long totalSize) {
        InputStream is = null;
        BufferedInputStream bis = null;
        ZipInputStream zis = null;

        try {
            is = new FileInputStream(zipFileName);
            bis = new BufferedInputStream(is);
            zis = new ZipInputStream(bis);
            File doc = null;
            doc = new File(outputDirectory);
            if (!doc.exists() || !doc.isDirectory()) {
                if (!doc.mkdirs()) {
                    return false;
                }
            }
            ZipEntry entry = null;
            final int BUFF_SIZE = 1024;
            byte buffer[] = new byte[BUFF_SIZE];
            long totalCompressedSize = 0;
            while ((entry = zis.getNextEntry()) != null) {
                String fileName = entry.getName();
                long compressedSize = entry.getCompressedSize();
                totalCompressedSize += compressedSize;
                // Entry names are appended to outputDirectory with no separator added, so the
                // directory string needs a trailing one. Entries that resolve outside it are
                // skipped.
                if (!isInsideFolder(doc, new File(outputDirectory + fileName))) {
                    MJLogger.warn(logTag, "Zip entry outside target folder: " + fileName);
                    continue;
                }
                if (entry.isDirectory()) {
                    // An existing directory is accepted; a failed mkdirs ends extraction with
                    // false.
                    boolean isFinish = new File(outputDirectory + fileName).isDirectory() || new File(outputDirectory + fileName).mkdirs();
                    if (!isFinish) {
                        return false;
                    }
                    continue;
                }
                OutputStream outputStream = null;
                try {
                    // Passing false opens the file for overwrite, so extracting again replaces
                    // earlier files.
                    outputStream = new FileOutputStream(outputDirectory + fileName, false);
                    int readSize;
                    while ((readSize = zis.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, readSize);
                    }

                } catch (IOException e) {
                    MJLogger.e(logTag, e);
                    return false;
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                            zis.closeEntry();
                        } catch (IOException e) {
                            MJLogger.e(logTag, e);
                        }
                    }
                }
                // Example: 20480 of 40960 compressed bytes gives 100, published as 400 and shown
                // as 900; the value is capped at 200.
                float progress = (float) totalCompressedSize / (float) totalSize * 200;
                if (progress > 200) {
                    progress = 200;
                }
                publishProgress(300 + (int) progress);
            }
            return true;
        } catch (Exception e) {
            // an extraction error fails the voice download
            MJLogger.e(logTag, e);
        } finally {
            try {
                if (zis != null) {
                    zis.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                MJLogger.e(logTag, ex);
            }
        }
        return false;
    }

    /**
     * Marks the task as running and the avatar as downloading before the background work starts.
     */
    @Override
    protected void onPreExecute() {
        running = true;
        super.onPreExecute();
        avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_DOWNLOADING;
    }

    /**
     * Declares no methods. The listener field is typed as AvatarDownloadTask.OnDownLoadListener,
     * whose onProgress, onComplete and onCancel this task calls.
     */
    public interface OnDownLoadListener {}

}
