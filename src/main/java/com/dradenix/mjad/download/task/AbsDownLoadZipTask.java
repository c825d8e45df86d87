/*
 * Base for tasks that fetch one zip over HTTP on an IO thread, check it with AdFileUtil.checkMd5
 * using the file name, unzip it into a folder under a per-key directory and record that
 * directory's expiry through a database manager. Subclasses give the base directory and the
 * manager. start runs the task only from WAIT; doInBackground serializes work for one URL with a
 * shared in-process lock plus a file lock, and its finally block reports to the callback, sets
 * SUCCESS or ONFAILED and tells AdMultiDownloadManager, which may then start a queued task.
 */
package com.dradenix.mjad.download.task;

import android.text.TextUtils;

import com.dradenix.mjad.common.data.AdDynamicExpiration;
import com.dradenix.mjad.common.db.AbsZipDBManager;
import com.dradenix.mjad.download.AdMultiDownloadManager;
import com.dradenix.mjad.download.interfaces.IAdPreloadCallback;
import com.dradenix.mjad.download.interfaces.IAdPreloadCallback.AdDownLoadState;
import com.dradenix.mjad.download.interfaces.IDownloadEntry;
import com.dradenix.mjad.util.AdFileUtil;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkUrlFactory;

/**
 * 下载zip任务父类
 */
public abstract class AbsDownLoadZipTask extends MJAsyncTask<Void, Void, Void> implements IDownloadEntry {



    /**
     * 下载完成的回调
     */
    protected IAdPreloadCallback callback;
    /**
     * zip文件的保存路径
     */

    protected String saveDir;
    protected String fileName;
    protected String url;
    /**
     * Starts as WAIT, the only state in which start launches the task.
     */
    protected IAdPreloadCallback.AdDownLoadState state = IAdPreloadCallback.AdDownLoadState.WAIT;
    protected String key;
    protected long expireTime;
    private static final String TAG = AdBgDownLoadTask.class.getSimpleName();
    private static final Object LOCK = new Object();
    /**
     * One ReentrantLock per URL, shared by every instance, so tasks for the same URL download one
     * after another.
     */
    private static ConcurrentHashMap<String, ReentrantLock> lockMap = new ConcurrentHashMap<>();

    public AbsDownLoadZipTask(String fileKey, String fileName, String downLoadUrl, long expireTime) {
        super(ThreadPriority.NORMAL);
        this.url = downLoadUrl;
        this.fileName = fileName;
        this.expireTime = expireTime;
        // Concatenation turns a null fileKey into the text null. getDirectory runs during
        // construction, before subclass fields are set, and key is appended with no separator: a
        // directory of /ad/zip/ and key 7 give /ad/zip/7.
        key = "" + fileKey;
        saveDir = getDirectory() + key;

    }

    public void setState(IAdPreloadCallback.AdDownLoadState state) {
        this.state = state;
    }


    /**
     * 对于一个要保存的目录  对其有效期做记录
     */
    protected void recordExpiration(String name, long lastTime) {

        // Empty names and non-positive times are ignored, as is a null database manager.
        if (TextUtils.isEmpty(name) || lastTime <= 0) {
            return;
        }

        AbsZipDBManager dbManager = createDbManager();

        if (dbManager == null) {
            return;
        }


        List<AdDynamicExpiration> list = dbManager.queryAll();

        if (dbManager != null) {
            boolean isSave = true;

            if (null != list && list.size() >= 0) {
                for (AdDynamicExpiration ade : list) {
                    if (!TextUtils.isEmpty(ade.expireKey) && ade.expireKey.equals(name)) {
                        //新的有效期更长时更新库中记录
                        if (lastTime > ade.lastEndTime) {
                            dbManager.updateLastEndTime(ade.expireKey, lastTime);
                            continue;
                        }
                        // A stored end time at or after lastTime already covers this key, so
                        // nothing new is written.
                        isSave = false; //此条信息库中已经存在了
                        break;
                    }
                }
            }


            if (isSave) {
                AdDynamicExpiration ade = new AdDynamicExpiration();
                ade.expireKey = name;
                ade.lastEndTime = lastTime;
                dbManager.saveExpiration(ade);
            }

        }
    }

    @Override
    public AdDownLoadState getState() {
        return state;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void start() {
        // Finished tasks stay in SUCCESS or ONFAILED, so a second start does nothing unless
        // setState puts them back to WAIT.
        if (getState() == AdDownLoadState.WAIT) { //如果状态不是准备状态  说明已经在执行中
            execute(ThreadType.IO_THREAD);
        }
    }


    @Override
    protected Void doInBackground(Void... voids) {
        // For saveDir /ad/zip/7 and fileName abc: zip /ad/zip/7/abc.zip, lock file
        // /ad/zip/7/abc.lock, unpacked folder /ad/zip/7/abc.
        File outputPic = new File(saveDir + "/" + fileName + ".zip");
        HttpURLConnection httpURLConnection = null;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        boolean success = false;

        ReentrantLock lock;
        // Lookup and creation share LOCK so two threads for the same URL cannot each install their
        // own lock.
        synchronized (LOCK) {
            if (lockMap.containsKey(url) && lockMap.get(url) != null) {
                lock = lockMap.get(url);
            } else {
                lock = new ReentrantLock();
                lockMap.put(url, lock);
            }
        }

        FileTool.MJFileLock mjFileLock = null;
        File download = new File(saveDir + "/" + fileName + ".lock");
        try {
            // The wait is interruptible; an interrupt lands in catch without the lock held and
            // before the lock file is taken.
            lock.lockInterruptibly();
            // 获取文件锁
            mjFileLock = FileTool.lockFile(download);
            MJLogger.logDebug(TAG, "下载链接 ->" + url);
            // An empty URL fails before any disk or network work.
            if (TextUtils.isEmpty(url)) {
                success = false;
                return null;
            }

            File pic_folder = new File(saveDir);
            if (!pic_folder.exists()) {
                // A failed mkdirs is only logged; writing the zip later then throws into catch.
                if (!pic_folder.mkdirs()) {
                    MJLogger.logWarn(TAG, "File mkdirs failed");
                }
            }


            // A zip with this name still present is left over from an interrupted download, so it
            // is deleted and downloaded again. If it cannot be deleted, the task fails.
            if (!outputPic.exists() || outputPic.delete()) {

                URL mURL = new URL(url);
                // The shared OkHttp client from RequestManagerCenter is wrapped as an
                // HttpURLConnection, the URL first passes through MJServerInterceptor.redirect,
                // and only a 5-second connect timeout is set.
                OkUrlFactory factory = new OkUrlFactory(RequestManagerCenter.getInstance().getClient());
                httpURLConnection = factory.open(MJServerInterceptor.redirect(mURL));
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setRequestMethod("GET");
            } else {
                success = false;
                MJLogger.logVerbose(TAG, saveDir + "  文件已经存在，校验一致。无需下载.");
                return null;
            }

            // Any status other than 200 skips the body and leaves success false, so the task
            // reports failure.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                MJLogger.logDebug(TAG, "HttpURLConnection.HTTP_OK");
                {
                    inputStream = httpURLConnection.getInputStream();
                }
                if (null == inputStream) {
                    return null;
                }
                if (!outputPic.exists()) {
                    if (!outputPic.createNewFile()) {
                        MJLogger.logWarn(TAG, outputPic.getPath() + " File create failed");
                    }

                }
                fileOutputStream = new FileOutputStream(outputPic);
                // Copies in 512-byte chunks until read returns 0 or -1.
                byte[] buffer = new byte[512];
                while (true) {
                    int readed = 0;
                    if ((readed = inputStream.read(buffer)) <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, readed);

                }
                fileOutputStream.flush();

                MJLogger.logInfo(TAG, outputPic.getPath() + " 动态广告下载成功");
                //检验md5
                if (!AdFileUtil.checkMd5(outputPic, fileName)) {
                    MJLogger.logInfo(TAG, outputPic.getPath() + " 动态广告下载成功  但校验失败");
                    AdFileUtil.deleteRecursively(outputPic);
                    success = false;
                } else {
                    MJLogger.logInfo(TAG, outputPic.getPath() + " 动态广告下载成功   校验成功");
                    success = AdFileUtil.unzipFile(outputPic.getPath(), saveDir, fileName);
                    // A failed unzip removes the partly unpacked folder; a good one records the
                    // expiry keyed by saveDir, not by that folder.
                    File targetPic_folder = new File(saveDir + "/" + fileName);
                    if (!success) {
                        AdFileUtil.deleteRecursively(targetPic_folder);
                    } else {
                        //这里记录此包的有效期

                        recordExpiration(saveDir, expireTime);

                    }
                    // Once the check passes the zip is deleted whatever the unzip did, leaving
                    // only the unpacked folder.
                    AdFileUtil.deleteRecursively(outputPic);
                }
            }
        } catch (Exception e) {
            // Any exception once the per-URL lock is held deletes the zip and the whole saveDir,
            // including anything else already in it; a task interrupted while waiting for the lock
            // leaves them to the task holding it.
            success = false;
            if (lock.isHeldByCurrentThread() && outputPic.exists()) {
                AdFileUtil.deleteRecursively(outputPic);
            }

            File target=new File(saveDir);

            if(lock.isHeldByCurrentThread() && target.exists()){
                AdFileUtil.deleteRecursively(target);
            }

            MJLogger.logException(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                    AdFileUtil.deleteRecursively(outputPic);
                    MJLogger.logException(TAG, e);
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    AdFileUtil.deleteRecursively(outputPic);
                    MJLogger.logException(TAG, e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            // The callback, if set, hears the result before the state changes or the manager is
            // told.
            if (null != callback) {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }
            // The state must be SUCCESS or ONFAILED before onTaskFinished, since the manager frees
            // the slot and starts the next queued task only for those two states.
            setState(success ? AdDownLoadState.SUCCESS : AdDownLoadState.ONFAILED);
            AdMultiDownloadManager.getInstance().onTaskFinished(this);
            // Both locks are released last, after the manager may already have started another
            // task; unlock runs only if this thread holds the lock, which an interrupted wait does
            // not.
            if (mjFileLock != null) {
                mjFileLock.release();
            }
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

        return null;
    }

    /**
     * Base directory for every zip of this kind; called from the constructor.
     */
    protected abstract String getDirectory();

    /**
     * A null result skips recording the expiry.
     */
    protected abstract AbsZipDBManager createDbManager();

}
