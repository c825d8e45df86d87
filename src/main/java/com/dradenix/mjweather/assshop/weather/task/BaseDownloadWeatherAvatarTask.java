/*
 * Downloads an avatar and then its voice pack, reporting to the listener on one progress scale
 * from 0 to 2000: the avatar part reaches 1000 and the voice part maps onto 1000 to 2000. start
 * sets running and calls downloadAvatar, which runs an AvatarDownloadTask on the IO thread. On
 * success it goes on to downloadVoice, except for avatar 2. The avatar is saved in the database
 * once the voice pack has been unzipped, or straight away for avatar 2. setAvatarInfo must come
 * before start, since both download steps read avatarInfo. AvatarDownloadControl reads running
 * through isRunning to avoid starting a second task.
 */
package com.dradenix.mjweather.assshop.weather.task;

import android.text.TextUtils;
import android.widget.ImageView;

import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.assshop.db.AvatarDBManager;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.mjweather.assshop.voice.task.DownLoadAndUnzipTask;
import com.dradenix.mjweather.assshop.weather.listener.WeatherDownloadListener;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

/**
 * Downloads a weather avatar and then its voice pack.
 */
public abstract class BaseDownloadWeatherAvatarTask
        extends MJAsyncTask<Void, Integer, Boolean> {
    /**
     * Written from download callbacks and read by callers of isRunning, so it is volatile to keep
     * the latest value visible across threads.
     */
    public volatile boolean running;
    public AvatarDownloadTask avatarDownloadTask;

    public boolean downloadSucceeded;
    public AvatarInfo avatarInfo;
    public final WeatherDownloadListener listener;

    public BaseDownloadWeatherAvatarTask(WeatherDownloadListener listener) {
        super(ThreadPriority.NORMAL);
        running = false;
        this.listener = listener;
    }

    public void start() {
        running = true;
        downloadAvatar();
    }

    /**
     * An empty voice URL counts as success at once, with no voice download and no database save in
     * this path.
     */
    public void downloadVoice() {
        String url = avatarInfo.voiceUrl;
        String path = new VoicePathManger().getVoiceDir(avatarInfo.voiceId);
        if (TextUtils.isEmpty(url)) {
            listener.onDownloadFinished(true, avatarInfo.prefix, avatarInfo.id);
            running = false;
            return;
        }

        DownLoadAndUnzipTask task = new DownLoadAndUnzipTask(url, path, "voice.zip") {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // Success jumps to the end of the scale, 2000; failure drops it to 0.
                if (aBoolean) {
                    listener.onProgressUpdate(2000);
                } else {
                    listener.onProgressUpdate(0);
                }

                listener.onDownloadFinished(aBoolean, avatarInfo.prefix, avatarInfo.id);
                running = false;


            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Maps the unzip task's value onto the second half of the scale, for example 50
                // gives 1000 + 500 = 1500 and 100 gives 2000.
                listener.onProgressUpdate(1000 + values[0] * 10);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // The save runs on the background thread and only after the pack was downloaded
                // and unzipped, so a failed voice download leaves the avatar unsaved.
                boolean res = super.doInBackground(params);
                if (res) {
                    AvatarDBManager avatarDBManager = new AvatarDBManager();
                    avatarDBManager.saveAvatar(avatarInfo);
                }
                return res;
            }
        };
        task.execute(ThreadType.NORMAL_THREAD);
    }

    public void setAvatarInfo(boolean previewMode, boolean forceReload, AvatarInfo avatarInfo, ImageView imageView) {
        this.avatarInfo = avatarInfo;

    }


    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            publishProgress(100);
        } else {
            publishProgress(0);
            running = false;
        }
        listener.onDownloadFinished(true, avatarInfo.prefix, avatarInfo.id);
        running = false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        listener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onDownloadFailed();
        running = false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        downloadSucceeded = false;
        downloadAvatar();
        return downloadSucceeded;
    }

    public void downloadAvatar() {
        // Returns while the inner avatar download is still running, so repeated calls don't launch
        // a second one.
        if (avatarDownloadTask != null && avatarDownloadTask.running) {
            return;
        }
        avatarDownloadTask = new AvatarDownloadTask(avatarInfo, new AvatarDownloadTask.OnDownLoadListener() {
            @Override
            public void onCancel() {
                listener.onDownloadFailed();
                running = false;
            }

            @Override
            public void onProgress(float progress) {
                listener.onProgressUpdate(progress);
            }

            @Override
            public void onComplete(boolean success) {
                if (success) {
                    listener.onProgressUpdate(1000);
                    // avatar 2 has no voice pack to download
                    if (avatarInfo.id != 2) {
                        downloadVoice();
                    } else {
                        listener.onDownloadFinished(true, avatarInfo.prefix, avatarInfo.id);
                        //直接保存数据库
                        AvatarDBManager avatarDBManager = new AvatarDBManager();
                        avatarDBManager.saveAvatar(avatarInfo);
                    }
                } else {
                    // A failed avatar download resets progress, clears running and reports failure
                    // without trying the voice pack.
                    listener.onProgressUpdate(0);
                    running = false;
                    listener.onDownloadFinished(success, avatarInfo.prefix, avatarInfo.id);
                }
            }
        });
        avatarDownloadTask.execute(ThreadType.IO_THREAD);

    }

}
