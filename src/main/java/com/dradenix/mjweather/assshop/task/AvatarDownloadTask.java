/*
 * Downloads one avatar package over HTTP, unpacks it into that avatar's folder, then builds the
 * avatar images and reports progress to an OnDownLoadListener on a 0 to 1000 scale. doInBackground
 * runs three steps in order, each tried at most twice: downloadAvatarFile writes the package and
 * sets the shared filePath field, then unZipFile or copyFile reads that path, then
 * AvatarImageUtil.buildAvatarImages runs under AvatarImageUtil.lock. The downloading flag tells
 * onProgressUpdate how to read published values: two KB counts while downloading, one offset
 * afterwards. running is set in onPreExecute and cleared by either onPostExecute or
 * onCancelledWithResult.
 */
package com.dradenix.mjweather.assshop.task;

import android.text.TextUtils;

import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.data.enumdata.AVATAR_DATA_TYPE;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.OkUrlFactory;

public class AvatarDownloadTask extends MJAsyncTask<Void, Integer, Boolean> {
    /**
     * Path of the downloaded package; set by downloadAvatarFile and read afterwards by
     * doInBackground, so the download step must run first.
     */
    private String filePath;
    /**
     * Expected download size in whole KB (content length divided by 1024), used as the divisor for
     * download progress; reset to 0 when the task ends.
     */
    private int totalSize;
    private final String tag = AvatarDownloadTask.class.getSimpleName();
    /**
     * True while bytes are being fetched, so onProgressUpdate maps values[1] against totalSize;
     * false after the download so values[0] is an offset above 800.
     */
    private boolean downloading = true;
    public boolean cancelled = false;
    /**
     * Volatile so other threads see the running state that the main-thread callbacks set and
     * clear.
     */
    public volatile boolean running = false;
    private AvatarInfo avatarInfo;
    private OnDownLoadListener listener;

    public AvatarDownloadTask(AvatarInfo avatarInfo, OnDownLoadListener listener) {
        super(ThreadPriority.NORMAL);
        this.avatarInfo = avatarInfo;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (null != avatarInfo) {
            int avatarid = avatarInfo.id;
            String prefix = avatarInfo.prefix;
            boolean downloadZipResult = false;
            // Each attempt recreates the target file from scratch, so a second attempt starts
            // clean after a partial first one.
            for (int i = 0; i < 2; i++) {
                if (downloadZipResult) {
                    break;
                }
                downloadZipResult = downloadAvatarFile();
            }
            if (!downloadZipResult) {
                MJLogger.warn(tag, "Avatar download failed!");
                return false;
            }
            // From here on, progress values are offsets added to 800 instead of byte counts.
            downloading = false;
            boolean unzip = false;
            for (int i = 0; i < 2; i++) {
                if (unzip) {
                    break;
                }
                int type = avatarInfo.type; //得到换肤类型
                // filePath ends in "zip" only when downloadAvatarFile chose the .zip name, which
                // needs the same official type and a zip URL; anything else is copied as
                // avatarDefault7_<prefix>.png.
                if (type == AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id && filePath.endsWith("zip")) {
                    unzip = unZipFile(filePath, AvatarImageUtil.rootPath + "avatar" + prefix);
                } else {
                    unzip = copyFile(filePath, AvatarImageUtil.rootPath + "avatar" + prefix + "/avatarDefault7_" + avatarInfo.prefix + ".png");
                }
            }
            if (!unzip) {
                MJLogger.warn(tag, "Avatar unzip failed!");
                return false;
            }
            publishProgress(50);
            int avatarIndex = AvatarImageUtil.getAvatarIndex();
            // When this check fails, the method returns the unpack result without building images
            // and leaves the downloaded file in place.
            if (AvatarImageUtil.checkAvatarFiles(avatarIndex, prefix, avatarInfo.type)) {
                AvatarImageUtil.SpliteProgressListener progressListener = new AvatarImageUtil.SpliteProgressListener() {

                    @Override
                    public void onProgress(double percent) {
                        //向下取整
                        int publishProgress = (int) Math.floor(percent * 150);
                        // Maps build progress into 849..999: percent 0.5 gives floor(75) = 75,
                        // plus 49 is 124, which onProgressUpdate shifts to 924; the final
                        // publishProgress(200) then reaches 1000.
                        AvatarDownloadTask.this.publishProgress(publishProgress + 50 - 1);
                    }
                };
                boolean splite = false;
                for (int i = 0; i < 2; i++) {
                    if (splite) {
                        break;
                    }
                    // Holding the shared lock keeps this build from running at the same time as
                    // other code that synchronizes on AvatarImageUtil.lock.
                    synchronized (AvatarImageUtil.lock) {
                        splite = AvatarImageUtil.buildAvatarImages(AvatarImageUtil.getConfigPath(prefix), prefix, avatarid, progressListener);
                    }
                }
                if (!splite) {
                    MJLogger.warn(tag, "Avatar splite failed!");
                    return false;
                }
                // The package is removed only after images were built successfully.
                deleteFilePath(filePath);
                publishProgress(200);
            }
            return unzip;
        } else {
            return false;
        }
    }

    @Override
    protected void onCancelledWithResult(Boolean result) {
        super.onCancelledWithResult(result);
        // Progress is reset only for a run that did not succeed; a task cancelled before it ran
        // gets a null result.
        if (null != avatarInfo && !Boolean.TRUE.equals(result)) {
            avatarInfo.progress = 0;
        }
        // Setting this flag stops further progress callbacks; the download loop checks isCancelled.
        cancelled = true;
        this.totalSize = 0;
        if (null != listener) {
            listener.onCancel();
        }
        running = false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // doInBackground returns only true or false, so the unboxing here gets a value; every
        // failure, including unpack or build failures, shows the network error toast.
        if (!result) {
            ToastTool.showToast(R.string.network_exception);
        }
        this.totalSize = 0;
        if (null != listener) {
            listener.onComplete(result);
        }
        running = false;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (!cancelled) {
            float progress = 0;
            if (downloading) {
                // Download calls pass (totalKB, currentKB), so values[1] is bytes read in KB: 1024
                // KB of a 2048 KB file gives 0.5 × 800 = 400.
                progress = ((float) values[1] / this.totalSize) * 800;
            } else {
                // Post-download calls pass one value: 50 becomes 850 and 200 becomes 1000.
                progress = values[0] + 800;
            }
            if (null != listener) {
                listener.onProgress(progress);
            }
        }
    }

    public interface OnDownLoadListener {
        void onProgress(float progrtess);
        void onComplete(boolean result);
        void onCancel();
    }
    
    /** 清空文件夹 */  
    private  boolean clearDirectory(String foldPath) {  
	    // flag is never changed, so this returns true in every case; failures are only logged.
	    boolean flag = true;  
	    File file = new File(foldPath);  
	    if (file.exists() && file.isDirectory()) {  
	        String[] tempFiles = file.list();  
	  
	        File child = null;  
	        // Files are deleted directly; subdirectories are emptied recursively, then removed
	        // through deleteFolder, which empties them again before deleting the folder itself.
	        for (String name : tempFiles) {  
	            if (foldPath.endsWith(File.separator)) {  
	                child = new File(foldPath + name);  
	            } else {  
	                child = new File(foldPath + File.separator + name);  
	            }  
	            if (child.isFile()) {  
	                if (!child.delete()) {
	                    MJLogger.warn(tag, "File delete failed");
	                }
	            }  
	
	            if (child.isDirectory()) {  
	                clearDirectory(foldPath + "/" + name);
	            	deleteFolder(foldPath + "/" + name);  
	            }  
	        }  
	    }  
	    return flag;  
    } 

    /** 判断文件是否存在 */
    private boolean fileExists(String filePath) {
        // Any exception while checking, such as a security error, is treated as "does not exist".
        boolean flag = false;

        try {
            File file = new File(filePath);
            if (file.exists()) {
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }

    /** 删除文件 */
    private boolean deleteFile(File file) {
        // Returns true only when the file existed and was deleted; null, missing or undeletable
        // files give false.
        if (file != null && file.exists()) {
            try {
                if (!file.delete()) {
                    MJLogger.warn(tag, "File delete failed");
                    return false;
                }
            } catch (Exception e) {
                MJLogger.error(tag, "delFile Exception " + e.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }

    /** 删除文件 */
    private boolean deleteFilePath(String filePath) {
        try {
            File file = new File(filePath);
            return deleteFile(file);
        } catch (Exception e) {
            MJLogger.error(tag, "delFile Exception " + e.getMessage());
        }
        return false;
    }

    /** 删除文件夹 */
    private boolean deleteFolder(String folder) {
        boolean flag = false;
        try {
            // Returns clearDirectory's result, except that failing to delete the now-empty folder
            // returns false.
            flag = clearDirectory(folder);  
            File file = new File(folder);  
            // 删除空文件夹  
            if (!file.delete()) {
                MJLogger.warn(tag, "File delete failed");
                return false;
            }
        } catch (Exception e) {
            MJLogger.error(tag, "delFolder Exception " + e.getMessage());
        }

        return flag;
    }

    /** 下载皮肤包 */
    private boolean downloadAvatarFile() {
        // An empty or null durl stays empty, so new URL below throws and the attempt fails through
        // the catch block.
        String durl = "";
        String folder = AvatarImageUtil.rootPath;
        if (!TextUtils.isEmpty(avatarInfo.durl)) {
            durl = avatarInfo.durl;
        }
        MJLogger.info("xiaoming", "downloadZip: " + durl);

        boolean result = false;
        URL url;
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        // 获取下载路径
        File path = new File(folder + "avatar" + avatarInfo.prefix + "/");
        // A failed mkdirs is only logged; the later unzip or copy into this folder will then fail
        // instead.
        if (!path.exists() && !path.mkdirs()) {
            MJLogger.warn(tag, "File mkdirs failed");
        }

        // The file name uses the avatar id while the target folder uses the prefix; only an
        // official-type avatar with a zip URL is saved as .zip.
        if (avatarInfo.type == AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id && durl.endsWith("zip")) {
            filePath = folder + "avatar" + avatarInfo.id + ".zip";
        } else {
            filePath = folder + "avatar" + avatarInfo.id + ".png";
        }
        File file = new File(filePath);

        // Any file left from an earlier attempt is removed so the stream below never appends to
        // stale bytes.
        if (fileExists(filePath)) { // 文件已存在,先删除
            deleteFilePath(filePath);
        }

        try {
            if (!file.exists() && !file.createNewFile()) {
                MJLogger.warn(tag, "File create failed");
            }
            // Checking before the connection opens avoids a network request for a task that is
            // already cancelled.
            if (isCancelled()) {
                return false;
            }
            url = new URL(durl);

            OkUrlFactory factory = new OkUrlFactory(RequestManagerCenter.getInstance().getClient());
            connection = factory.open(MJServerInterceptor.redirect(url));

            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            // getResponseCode sends the request; any status other than 200, including redirects
            // left unfollowed, counts as a failed attempt.
            int responseCode = connection.getResponseCode();

            // expect HTTP 200 OK
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            downloading = true;
            // Integer division, so a 3000-byte body gives totalSize 2 and a body under 1024 bytes
            // gives 0.
            this.totalSize = fileLength / 1024;
            if (isCancelled()) {
                return false;
            }
            // The first report is (totalKB, 0), which onProgressUpdate turns into 0.
            publishProgress(fileLength / 1024, 0);
            // download the file
            input = connection.getInputStream();
            if (null == input) {
                return false;
            }
            output = new FileOutputStream(file);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Cancelling mid-stream returns false and leaves a partial file, which the finally
                // block closes and the next attempt deletes.
                if (isCancelled()) {
                    return false;
                }
                output.write(data, 0, count);
                total += count;
                // Reported once per chunk of up to 4096 bytes, as the cumulative total in KB.
                publishProgress(0, (int) (total / 1024));
            }
            // When a config file for this avatar already exists, the avatar folder is emptied so
            // new files are not mixed with old ones.
            if (AvatarImageUtil.hasConfigFile(avatarInfo.id, avatarInfo.prefix)) {
                clearDirectory(AvatarImageUtil.rootPath + "avatar" + avatarInfo.prefix + "/");
            }
            // 下载成功
            result = true;
        } catch (Exception e) {
            MJLogger.error(tag, e.getMessage());
        } finally {
            // Input and output are closed in separate try blocks so a failure closing one still
            // lets the other close and the connection disconnect.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ex2) {
                MJLogger.logException(tag, ex2);
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception ex2) {
                MJLogger.logException(tag, ex2);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    private boolean unZipFile(String zipFilePath, String filePath) {
        MJLogger.info("xiaoming", "unZipFile() called with: " + "filePath = [" + zipFilePath + "], folderPath = [" + filePath + "]");
        ZipFile zipFile = null;
        try {
            File srcFile = new File(zipFilePath);
            File targetFile = new File(filePath);
            if (!targetFile.exists() && !targetFile.mkdirs()) {
                MJLogger.warn(tag, "File mkdirs failed");
            }
            zipFile = new ZipFile(srcFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                // The entry name is joined to the target folder without cleaning, so the
                // containment check below decides whether it is used.
                String str = filePath + File.separator
                        + entry.getName();
                MJLogger.debug(tag, "str:" + str);
                // Re-encodes the path as ISO-8859-1 bytes and decodes them as GB2312, turning
                // names that were read byte-for-byte into GB2312 text.
                str = new String(str.getBytes("8859_1"), "GB2312");
                File desFile = new File(str);
                // Entries whose resolved path lands outside the target folder, for example through
                // "../", are skipped rather than failing the whole unpack.
                if (!isInsideFolder(targetFile, desFile)) {
                    MJLogger.warn(tag, "Zip entry outside target folder: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!desFile.isDirectory() && !desFile.mkdirs()) {
                        MJLogger.warn(tag, "File mkdirs failed");
                    }
                    continue;
                }
                // Parents are created first because zip entries may list files before their
                // directories, or omit directory entries entirely.
                if (!desFile.exists()) {
                    File fileParentDir = desFile.getParentFile();
                    if (!fileParentDir.exists()) {
                        fileParentDir.mkdirs();
                    }
                    if (!desFile.createNewFile()) {
                        MJLogger.warn(tag, "File create failed");
                    }
                }
                // copyZipEntry logs its own errors, so a failed entry copy does not make this
                // method return false.
                copyZipEntry(zipFile, entry, desFile);
            }
            // Reached once every entry has been visited; exceptions from opening or reading the
            // archive return false instead.
            return true;
        } catch (Exception e) {
            MJLogger.info("xiaoming", "unZipFile: " + e);
            MJLogger.error(tag, "zipFile Exception " + e.getMessage());
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException ioe) {
                MJLogger.warn(tag, ioe.getMessage());
            }
        }
        return false;
    }

    private boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve "..", "." and symlinks, so the comparison uses the real
        // locations.
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Adding the separator stops sibling names from matching: with base /data/a, the path
        // /data/ab/x fails because it does not start with "/data/a/".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private void copyZipEntry(ZipFile zip, ZipEntry entry, File path) {
        InputStream in = null;
        OutputStream outs = null;
        try {
            in = zip.getInputStream(entry);
            outs = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int len = 0;
            // read returns -1 at the end of the entry, which ends the loop; each chunk is at most
            // 8192 bytes.
            while ((len = in.read(buffer)) > 0) {
                outs.write(buffer, 0, len);
            }
        } catch (Exception e) {
            MJLogger.warn(tag, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MJLogger.warn(tag, e.getMessage());
                }
            }
            if (outs != null) {
                try {
                    // Flushing before close sends any buffered bytes; an error here is logged and
                    // does not reach unZipFile.
                    outs.flush();
                    outs.close();
                } catch (Exception e) {
                    MJLogger.warn(tag, e.getMessage());
                }
            }
        }
    }

    /**
     * 复制文件
     *
     * @param sourcePath
     *            源文件
     * @param targetPath
     *            目标文件
     * @return true:成功或源文件不存在 false:失败
     */
    private boolean copyFile(String sourcePath, String targetPath) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File source = new File(sourcePath);
            if (!source.exists()) {
                // A missing source counts as success, as documented above, so doInBackground moves
                // on to the image check.
                return true;
            }
            inputStream = new FileInputStream(sourcePath);
            outputStream = new FileOutputStream(targetPath);
            byte[] buf = new byte[8192];
            int i;
            while ((i = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, i);
            }
            outputStream.flush();
        } catch (Exception e) {
            MJLogger.error(tag, "copyFile Exception " + e.getMessage());
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                MJLogger.warn(tag, e.getMessage());
            }
        }
        return true;
    }
}
