/*
 * Fetches the map response, takes the archive name from its dynamic_maple_pic URL, and fills
 * cacheImages with the timestamped images from the matching unzip folder. requestImages starts the
 * request. onConvertNotUI does all the file work: cache check, download, MD5 check, unzip and
 * listing. onSuccess reads the resulting list and hands it to the listener, or reports code 601
 * when no list was built. RedLeavesPreference keeps the name of the last archive that unzipped
 * into a non-empty list, and that name decides whether an existing folder is reused. cancel only
 * silences the callbacks; file work already under way is not interrupted.
 */
package com.dradenix.redleaves.control;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.http.redleaves.RLMapRequest;
import com.dradenix.http.redleaves.entity.RLMapResponse;
import com.dradenix.redleaves.data.DynamicImage;
import com.dradenix.redleaves.data.RedLeavesPreference;
import com.dradenix.redleaves.fragment.TrendMapFragment;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requests the map image archive info from a web API, reuses the unzipped images if they are cached,
 * otherwise downloads, checks and unzips the archive.<br>
 * The resulting image list is passed to the {@link TrendMapFragment.CacheListener}.
 */
public class RedLeavesImageCacheWorker {
    /**
     * Set in the constructor and nulled by cancel; onSuccess and onFailed check the cancelled flag
     * before using it.
     */
    private TrendMapFragment.CacheListener listener;
    /**
     * Written only inside onConvertNotUI and read by onSuccess; requestImages clears it first, so
     * a request that returns early leaves it empty.
     */
    private List<DynamicImage> cacheImages;
    private boolean cancelled = false;
    /**
     * Shared bounds-only options: with inJustDecodeBounds set, decodeFile reads just the header
     * and fills outWidth/outHeight without allocating pixels, so checking every image in a folder
     * stays cheap.
     */
    private BitmapFactory.Options opt;

    RedLeavesImageCacheWorker(TrendMapFragment.CacheListener listener) {
        this.listener = listener;
        opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
    }

    /**
     * Treats a file as an image when its header decodes to a positive size. On a decode failure
     * BitmapFactory sets outWidth and outHeight to -1, so a size left in the shared options by the
     * previous file cannot pass.
     */
    private boolean isValidImage(String path) {
        BitmapFactory.decodeFile(path, opt);
        return !opt.mCancel && opt.outWidth > 0 && opt.outHeight > 0;
    }

    /**
     * Returns null when the path is empty, the folder is missing or not a directory, or it lists
     * nothing. A non-null list may still be empty when no entry has a numeric name and a readable
     * image header.
     */
    private List<DynamicImage> generateList(String unzipPath) {
        if (TextUtils.isEmpty(unzipPath)) {
            MJLogger.warn("RedLeavesImageCacheWorker", "generateList unzipPath empty");
            return null;
        }
        List<DynamicImage> bitmapList = new ArrayList<>();
        File imageFolder = new File(unzipPath);
        if (!imageFolder.exists() || !imageFolder.isDirectory()) {
            MJLogger.warn("RedLeavesImageCacheWorker", "generateList file:" + unzipPath + " not exist or not directory");
            return null;
        }
        String imageFileNames[] = imageFolder.list();
        if (imageFileNames == null || imageFileNames.length <= 0) {
            MJLogger.warn("RedLeavesImageCacheWorker", "generateList folder file list null");
            return null;
        }
        // The loop below iterates the sorted array, so list order follows the file names.
        Arrays.sort(imageFileNames);
        String filePath;
        long timestamp;
        // The sort is by string, so '10.jpg' comes before '9.jpg'. The part of each name before
        // its first dot must parse as a long: '1700.jpg' gives timestamp 1700 and path unzipPath +
        // '/1700.jpg'.
        for (String imageFileName : imageFileNames) {
            try {
                String time = getFileNameFromFilePath(imageFileName);
                if (TextUtils.isEmpty(time)) {
                    MJLogger.warn("RedLeavesImageCacheWorker", "generateList can not get file time from name :" + imageFileName);
                    continue;
                }
                timestamp = Long.parseLong(time);
                filePath = unzipPath + File.separator + imageFileName;
                if (isValidImage(filePath)) {
                    bitmapList.add(new DynamicImage(filePath, timestamp));
                } else {
                    MJLogger.warn("RedLeavesImageCacheWorker", "generateList image not valid ignore :" + filePath);
                }
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                MJLogger.e("RedLeavesImageCacheWorker", e);
            }
        }

        return bitmapList;
    }

    /**
     * Returns the text between the last separator and the first dot, so 'a/1700.jpg' gives '1700'.
     * The list entries passed here are bare names, so they take the first branch and are cut from
     * index 0.
     */
    private String getFileNameFromFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            MJLogger.warn("RedLeavesImageCacheWorker", "getFileNameFromFilePath path empty");
            return null;
        }
        String name = null;
        if (!filePath.contains(File.separator)) {
            name = filePath.substring(0, filePath.indexOf("."));
        } else {
            // get "xxx" from "/file/path/xxx.jpg"
            name = filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.indexOf("."));
        }

        return name;

    }

    /**
     * Takes the last path segment of the URL, cut before any query string. The result keeps its
     * extension, which requestImages strips to get the MD5.
     */
    private String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            MJLogger.warn("RedLeavesImageCacheWorker", "getFileNameFromUrl url empty");
            return null;
        }
        String name = null;
        if (!url.contains("?")) {
            // get "xxx.jpg" from "http://files.example/xxx.jpg"
            name = url.substring(url.lastIndexOf("/") + 1, url.length());
        } else {
            // get "xxx.jpg" from
            // "http://files.example/xxx.jpg?version=100"
            name = url.substring(url.lastIndexOf("/") + 1, url.indexOf("?"));
        }
        return name;
    }

    /**
     * Cancel quietly
     */
    public void cancel() {
        // onSuccess and onFailed return early on this flag, but onConvertNotUI never reads it. A
        // download or unzip already running still finishes and still updates the preference.
        cancelled = true;
        listener = null;
    }

    void requestImages() {
        // Empties the previous result, so onSuccess falls back to onProgress(601) if this request
        // builds no new list.
        if (cacheImages != null) {
            cacheImages.clear();
        }
        RLMapRequest redLeavesMapRequest = new RLMapRequest(0);
        redLeavesMapRequest.execute(new MJHttpCallback<RLMapResponse>() {

            @Override
            protected void onConvertNotUI(RLMapResponse result) {
                super.onConvertNotUI(result);
                // Without a picture URL nothing is built and cacheImages stays empty.
                if (result == null || TextUtils.isEmpty(result.dynamic_maple_pic)) {
                    return;
                }
                RedLeavesPreference rlPreference = new RedLeavesPreference();
                // For example, '.../a1b2.zip?v=1' gives fileName 'a1b2.zip' and md5value 'a1b2'.
                // That stem names the unzip folder and is later compared with the downloaded
                // file's MD5.
                final String fileName = getFileNameFromUrl(result.dynamic_maple_pic);
                if (TextUtils.isEmpty(fileName)) {
                    MJLogger.warn("RedLeavesImageCacheWorker", "requestImages can not get filename from url:" + result.dynamic_maple_pic);
                    return;
                }
                // the file name without extension is the md5 value, the whole name if there is no extension
                String md5value = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
                if (TextUtils.isEmpty(md5value)) {
                    MJLogger.warn("RedLeavesImageCacheWorker", "requestImages can not get md5 from fileName:" + fileName);
                    return;
                }

                // unzip directory
                final String unzipPath = FilePathUtil.getFilesPath() + "redleaves" + File.separator + md5value;
                // The unzip folder is redleaves/<md5value> under the files path, so each archive
                // gets its own folder. Only the parent redleaves folder is created here, and a
                // failed mkdirs is just logged.
                File unzipFolder = new File(unzipPath).getParentFile();// redleaves folder
                if (!unzipFolder.exists()) {
                    if (!unzipFolder.mkdirs()) {

                        MJLogger.warn("RedLeavesImageCacheWorker", "requestImages can not create unzip folder");
                    }
                }

                // add a .nomedia file to the redleaves folder
                try {
                    // .nomedia is the Android marker that keeps the media scanner from indexing
                    // images in this folder tree; any failure here is logged and ignored.
                    File nomediaFile = new File(unzipFolder, ".nomedia");
                    if (!nomediaFile.exists()) {
                        if (!nomediaFile.createNewFile()) {
                            MJLogger.warn("RedLeavesImageCacheWorker", "requestImages can not create no nomedia file");
                        }
                    }
                } catch (Exception e) {
                    MJLogger.e("RedLeavesImageCacheWorker", e);
                }

                // The latest name is recorded on every response. getValidFileName returns the name
                // that is stored only after a successful unzip further down.
                rlPreference.setLatestFileName(fileName);
                String validFileName = rlPreference.getValidFileName();
                // validFileName stands for the last file which was downloaded and unzipped successfully
                // if the latest file has been downloaded and unziped, we use it as cache
                if (!TextUtils.isEmpty(validFileName) && validFileName.equals(fileName)) {
                    // When the last good archive is still current, its folder is listed again
                    // instead of downloading. An empty or null list clears the valid name, so this
                    // request and later ones download again.
                    cacheImages = generateList(unzipPath);
                    if (cacheImages != null && !cacheImages.isEmpty()) {
                        MJLogger.info("RedLeavesImageCacheWorker", "requestImages using cache file list");
                        return;
                    } else {
                        // if cacheList add failed, back to normal process to download it
                        MJLogger.warn("RedLeavesImageCacheWorker", "requestImages validFileName:" + validFileName + ", fileName:" + fileName + ", same, but list null, reset valid fileName");
                        rlPreference.setValidFileName("");
                    }
                }

                // The archive is downloaded synchronously inside this callback; an IOException
                // leaves downLoadSuc false.
                String downloadPath = FilePathUtil.getDownloadPath() + fileName;
                // download
                boolean downLoadSuc = false;
                try {
                    downLoadSuc = MJDownLoadManager.getInstance().downloadSync(new MJDownloadRequest(result.dynamic_maple_pic, downloadPath));
                } catch (IOException e) {
                    MJLogger.e("RedLeavesImageCacheWorker", e);
                }
                if (downLoadSuc) {
                    // check md5
                    String fileMD5 = MD5Util.getFileMD5(new File(downloadPath));
                    // The name stem must equal the file's MD5, compared case-insensitively, so an
                    // archive named 'A1B2.zip' passes when the computed hash is 'a1b2'.
                    if (!TextUtils.isEmpty(fileMD5) && fileMD5.equalsIgnoreCase(md5value)) {
                        // md5 check successed, now unzip
                        boolean unzipSuc = false;
                        try {
                            unzipSuc = FileTool.unzipFile(downloadPath, unzipPath);
                        } catch (IOException e) {
                            MJLogger.e("RedLeavesImageCacheWorker", e);
                        }

                        if (unzipSuc) {
                            cacheImages = generateList(unzipPath);
                            if (cacheImages != null && !cacheImages.isEmpty()) {
                                // Only an unzip that yields at least one valid image marks the
                                // archive valid, and that is what lets the cache branch above skip
                                // the next download.
                                rlPreference.setValidFileName(fileName);
                            }
                        } else {
                            MJLogger.warn("RedLeavesImageCacheWorker", "requestImages un zip failed for file:" + downloadPath + ", path:" + unzipPath);
                        }
                    } else {
                        MJLogger.warn("RedLeavesImageCacheWorker", "requestImages md5 check failed fileMD5:" + fileMD5 + ", server md5:" + md5value);
                    }
                } else {
                    MJLogger.warn("RedLeavesImageCacheWorker", "requestImages download failed for file:" + downloadPath);
                }
            }

            @Override
            public void onSuccess(RLMapResponse value) {
                // Sends the list built by onConvertNotUI when one exists; otherwise reports
                // progress code 601.
                if (cancelled) {
                    return;
                }
                // has cached images
                if (value != null && !TextUtils.isEmpty(value.dynamic_maple_pic) && cacheImages != null && !cacheImages.isEmpty()) {
                    // notify caller with the cached images
                    listener.onImagesCached(cacheImages);
                } else if (listener != null) {
                    listener.onProgress(601);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // Passes the request's error code through as progress, unless the worker was
                // cancelled.
                if (cancelled) {
                    return;
                }
                if (listener != null) {
                    listener.onProgress(e.getCode());
                }
            }

        });

    }

}
