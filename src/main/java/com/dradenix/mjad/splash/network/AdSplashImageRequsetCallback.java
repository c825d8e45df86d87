/*
 * Receives the response to a splash image request, writes its image bytes to the splash's
 * filePath, and calls onSuccess when the file is ready. A non-empty file already at that path
 * short-circuits to success without reading the response. The error, failure and result hooks do
 * nothing, and a response without image bytes produces no callback at all. Write or close failures
 * trigger a cleanup that deletes the first file in the ad directory whose name starts with the
 * splash id.
 */
package com.dradenix.mjad.splash.network;

import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.splash.data.AdSplash;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileOutputStream;

public class AdSplashImageRequsetCallback extends AdRequestCallback<AdSplash> {

    /**
     * Kept as a field so the finally block can close whichever stream the try opened.
     */
    private FileOutputStream outputStream = null;
    private AdSplash splash;

    public AdSplashImageRequsetCallback(AdSplash splash) {
        this.splash = splash;
        setPostToMain(false);
    }

    @Override
    public void onError(ERROR_CODE error) {
    }

    @Override
    public void onFailure(ERROR_CODE error, String errorMsg) {

    }

    @Override
    public void onResponse(AdCommonInterface.AdResponse response) {
        String fileName = splash.filePath;
        File dir = new File(AdUtil.adDir);
        if (!dir.exists() && !dir.mkdirs()) {
            MJLogger.w("AdSplashImageRequsetCallback", "File mkdirs failed");
        }
        File file = new File(fileName);
        // Unlike the download task, an empty file here does not count as done and is rewritten.
        if (file.exists() && file.length() > 0) {//图片已存在且大于0时直接返回成功
            onSuccess(splash);
            return;
        }
        try {
            if (response != null && response.hasBase64Img()) {
                byte[] fileByteList = response.getBase64Img().toByteArray();
                if (fileByteList != null && fileByteList.length > 0) {
                    // The result of createNewFile is ignored; FileOutputStream creates or
                    // truncates the file itself.
                    file.createNewFile();
                    outputStream = new FileOutputStream(file);
                    outputStream.write(fileByteList, 0, fileByteList.length);
                    outputStream.flush();
                    // onSuccess runs after flush but before the stream is closed in finally.
                    onSuccess(splash);
                    MJLogger.i("AdSplashImageRequsetCallback", "凹凸曼下载成功");
                }
            }
        } catch (Exception e) {
            MJLogger.e("AdSplashImageRequsetCallback", e);
            deleteCachedFiles(splash.id, AdUtil.adDir);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    MJLogger.e("AdSplashImageRequsetCallback", e);
                    deleteCachedFiles(splash.id, AdUtil.adDir);
                }
            }
        }
    }

    @Override
    public void onResult(AdSplash splash, String errorMsg) {

    }

    /**
     * 下载失败，删除splash资源文件夹中iaId开头的文件
     *
     * @param iaId 广告资源ID
     * @return true删除成功
     */
    private boolean deleteCachedFiles(long iaId, String adSplashDir) {
        // Returns true only when the directory is missing or is not a directory. Otherwise it
        // returns the result for the first name prefixed by the decimal id, and false when none
        // matches, including an empty listing.
        File adSplashDirFile = new File(adSplashDir);
        boolean delete = true;
        if (adSplashDirFile.exists() && adSplashDirFile.isDirectory()) {//判断是文件夹且存在
            String[] tempSplashDirList = adSplashDirFile.list();
            for (String item : tempSplashDirList) {
                MJLogger.i("AdSplashRequestCallback", "dev delete :" + item);
                if (!TextUtils.isEmpty(item) && item.startsWith(String.valueOf(iaId))) {
                    final String separator = File.separator;
                    File imgFile = adSplashDir.endsWith(separator) ? new File(adSplashDir + item) : new File(adSplashDir + separator + item);
                    // 只处理第一个匹配的文件
                    return imgFile.isFile() && imgFile.delete();
                }
            }
            return false;
        }
        return delete;
    }
}
