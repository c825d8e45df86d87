/*
 * Fetches an avatar's trial voice to a local path from VoicePathManger, skipping the download when
 * a cached copy passes the MD5 check. The expected MD5 comes from the URL's file name, and names
 * that do not fit that form are accepted unchecked. The outcome is stored in the avatar's
 * VoiceStat when the task finishes.
 */
package com.dradenix.mjweather.assshop.voice.task;

import android.net.Uri;
import android.text.TextUtils;

import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.http.assist.voice.VoiceStat;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.IOException;

public class TrailVoiceDownTask extends
        MJAsyncTask<Void, Void, Boolean> {

    private String trialUrl;
    private String localPath;

    private VoiceStat stat;

    public TrailVoiceDownTask(AvatarInfo info) {
        super(ThreadPriority.NORMAL);
        this.trialUrl = info.trialUrl;
        this.localPath = new VoicePathManger().getTrailFilePath(info.voiceId);
        this.stat = info.getStat();
    }

    /**
     * Runs after {@link #doInBackground} and records whether the trial voice is cached.
     * @param result The result of the operation computed by {@link #doInBackground}.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        stat.setTrailMP3Cached(result);
        super.onPostExecute(result);
    }

    /**
     * 检查缓存过的文件的完整性.
     *
     * @return 文件是否完整.
     */
    public boolean isCachedFileValid() {
        // With no URL or no last path segment there is nothing to compare against, so the file
        // counts as valid.
        if (TextUtils.isEmpty(trialUrl)) {
            return true;
        }
        Uri url = Uri.parse(trialUrl);
        String md5File = url.getLastPathSegment();
        if (TextUtils.isEmpty(md5File)) {
            return true;
        }
        // For a name of 32 characters followed by .mp3, split[0] holds those 32 characters and is
        // compared with the local file's MD5. A name like trial.mp3 gives 5 characters and passes
        // unchecked.
        String[] split = md5File.split(".mp3");
        if (split.length > 0 && split[0].length() == 32) {
            return split[0].equals(MD5Util.getFileMd5(new File(localPath)));
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        // Either the stored flag or an existing file is enough to try the cache, but the MD5 check
        // still decides. A failed check falls through to a fresh download.
        if (stat.isTrailMP3Cached() || new File(localPath).exists()) {
            if (isCachedFileValid()) {
                return true;
            }
        }
        MJDownLoadManager downLoadManager = MJDownLoadManager.getInstance();
        MJDownloadRequest request = new MJDownloadRequest(trialUrl, localPath);
        try {
            result = downLoadManager.download(request);
            // A downloaded file that fails the MD5 check is deleted, so it is not taken as a
            // cached copy next time.
            if (result && !isCachedFileValid()) {
                FileTool.deleteFile(localPath);
                result = false;
            }
        } catch (IOException e) {
            MJLogger.e("TrailVoiceDownTask", e);
            result = false;
        }
        return result;
    }
}
