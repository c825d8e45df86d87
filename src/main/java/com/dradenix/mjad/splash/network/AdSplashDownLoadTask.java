/*
 * Downloads a splash ad image over HTTP into the file path stored on the AdSplash and reports the
 * outcome to an AdSplashDownloadListener. The constructor copies the URL, id and target path out
 * of the splash, and doInBackground does the transfer. On an exception or a failed stream close,
 * the private cleanup removes the first file in the ad directory whose name starts with the splash
 * id. A file already at the target path counts as success with no network call.
 */
package com.dradenix.mjad.splash.network;

import android.text.TextUtils;

import com.dradenix.mjad.splash.data.AdSplash;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkUrlFactory;

/**
 * 开屏广告下载
 */
public class AdSplashDownLoadTask extends MJAsyncTask<Void, Void, Integer> {

    private static final String logTag = AdSplashDownLoadTask.class.getName();
    private final String imageUrl;
    private String filePath;
    private long splashId;
    private AdSplashDownloadListener listener;
    private AdSplash splash;

    public AdSplashDownLoadTask(AdSplash splash,
                                AdSplashDownloadListener listener) {
        super(ThreadPriority.NORMAL);
        this.splash = splash;
        // Reads splash.imageInfo eagerly, so a null splash or imageInfo fails here rather than in
        // the background.
        imageUrl = splash.imageInfo.imageUrl;
        splashId = splash.id;
        filePath = splash.filePath;
        this.listener = listener;
    }

    /**
     * 下载失败，删除splash资源文件夹中iaId开头的文件
     *
     * @param iaId 广告资源ID
     *
     * @return true删除成功
     */
    private boolean deleteCachedFiles(long iaId, String adSplashDir) {
        // Returns true when the directory is missing, is not a directory, or lists no names.
        // Otherwise it returns the delete result for the first name starting with the decimal id,
        // or false when no name does. The match is a plain prefix, so id 42 also matches 421.png.
        File adSplashDirFile = new File(adSplashDir);
        boolean delete = true;
        if (adSplashDirFile.exists() && adSplashDirFile.isDirectory()) {//判断是文件夹且存在
            String[] tempSplashDirList = adSplashDirFile.list();
            if (tempSplashDirList != null && tempSplashDirList.length > 0) {
                for (String item : tempSplashDirList) {
                    MJLogger.i("AdSplashDownLoadTask", "dev delete :" + item);
                    if (!TextUtils.isEmpty(item) && item.startsWith(String.valueOf(iaId))) {
                        final String separator = File.separator;
                        // The check for a trailing separator lets both "ads" and "ads/" give
                        // ads/42.png for the item 42.png.
                        File imgFile = adSplashDir.endsWith(separator) ? new File(adSplashDir + item) : new File(adSplashDir + separator + item);
                        // 只处理第一个匹配的文件
                        return imgFile.isFile() && imgFile.delete();
                    }
                }
                return false;
            }
        }
        return delete;
    }

    @Override
    protected Integer doInBackground(Void... param) {
        boolean bResult = false;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            MJLogger.d(logTag, "mUrl = " + imageUrl);
            // An empty URL skips everything and leaves bResult false, so the listener hears a
            // failure.
            if (!TextUtils.isEmpty(imageUrl)) {
                File dir = new File(AdUtil.adDir);
                // A failed mkdirs is only logged, and the download still goes ahead.
                if (!dir.exists() && !dir.mkdirs()) {
                    MJLogger.w(logTag, "File mkdirs failed");
                }
                File file = new File(filePath);
                // Any existing file, even an empty or partial one, is accepted as the finished
                // image.
                if (file.exists()) {
                    bResult = true;
                } else {
                    URL url = new URL(imageUrl);
                    OkUrlFactory mkUrlFactory = new OkUrlFactory(RequestManagerCenter.getInstance().getClient());
                    // The URL is first passed through MJServerInterceptor.redirect, and the
                    // connection comes from the shared client of RequestManagerCenter.
                    httpURLConnection = mkUrlFactory.open(MJServerInterceptor.redirect(url));
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setRequestMethod("GET");
                    // Any status other than 200 writes nothing and ends as a failure.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        MJLogger.d(logTag, "HttpURLConnection.HTTP_OK");
                        inputStream = httpURLConnection.getInputStream();
                        if (inputStream != null) {
                            if (!file.exists() && !file.createNewFile()) {
                                MJLogger.w(logTag, "File create failed");
                            }
                            fileOutputStream = new FileOutputStream(file);
                            byte[] buffer = new byte[512];
                            int byteCount = 0;
                            // read returns -1 at end of stream, which ends the copy; a 1300-byte
                            // body arrives as 512, 512 and 276.
                            while ((byteCount = inputStream.read(buffer)) > 0) {
                                fileOutputStream.write(buffer, 0, byteCount);
                            }
                            fileOutputStream.flush();
                            bResult = true;
                            MJLogger.i(logTag, "dev adsplash下载成功");
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Cleanup targets names that start with the splash id, not filePath itself.
            deleteCachedFiles(splashId, AdUtil.adDir);//下载失败，删除已下载的部分资源
            MJLogger.e(logTag, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    deleteCachedFiles(splashId, AdUtil.adDir);
                    MJLogger.e(logTag, e);
                }
            }
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    deleteCachedFiles(splashId, AdUtil.adDir);
                    MJLogger.e(logTag, e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        // The listener is called from doInBackground itself, on whatever thread runs it, before
        // the task returns.
        if (bResult) {
            if (null != listener) {
                listener.onDownloadSuccess(splash);
            }
            MJLogger.i(logTag, "dev adsplash下载成功2");
        } else {
            if (null != listener) {
                listener.onDownloadFailed(splash);
            }
            MJLogger.i(logTag, "dev adsplash下载失败2");
        }
        // The Integer result is always 0; the outcome reaches callers only through the listener.
        return 0;
    }
}
