/*
 * Downloads an avatar's voice pack as a zip in the background, extracts it into a directory for
 * that voice, and on success saves the avatar to the local database unless its strartDate marks it
 * as an ad suit avatar. Progress reaches the listener in two phases: the download publishes 0 to
 * 100 and extraction publishes 100 plus its own 0 to 100, so 200 means both are done. The running
 * flag is set in onPreExecute and cleared in onPostExecute or onCancelledWithResult. The finished
 * flag is set only on cancel, and from then on it blocks further progress callbacks.
 */
package com.dradenix.mjweather.assshop.task;

import android.text.TextUtils;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.db.AvatarDBManager;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkUrlFactory;

public class AvatarDownloadVoiceTask extends MJAsyncTask<Void, Integer, Boolean> {
    private final String logTag = AvatarDownloadSuitTask.class.getSimpleName();

    public interface OnDownLoadListener {

    }

    /**
     * Set only on cancellation; once true, onProgressUpdate drops late progress values so the
     * listener gets no progress after onCancel.
     */
    public boolean finished = false;
    private AvatarInfo avatarInfo;
    private AvatarDownloadTask.OnDownLoadListener listener;
    /**
     * Volatile so other threads can poll whether the task is between onPreExecute and its
     * completion or cancellation callback.
     */
    public volatile boolean running = false;

    @Override
    protected void onCancelledWithResult(Boolean aBoolean) {
        super.onCancelledWithResult(aBoolean);
        // Progress is reset only when the cancelled result is false, so a task cancelled after a
        // successful run keeps its progress value.
        if (avatarInfo != null && !aBoolean) {
            avatarInfo.progress = 0;
        }
        finished = true;
        if (listener != null) {
            listener.onCancel();
        }

        running = false;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        super.onPreExecute();
        // Marks the avatar as updating on the calling thread before any background work starts.
        avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UPDATING;
    }

    public AvatarDownloadVoiceTask(AvatarInfo avatarInfo, AvatarDownloadTask.OnDownLoadListener listener) {
        super(ThreadPriority.NORMAL);
        this.avatarInfo = avatarInfo;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (avatarInfo != null) {
            boolean result = downloadVoice();
            // Ad suit avatars, tagged by strartDate equal to ad_suit_avatar, are never written to
            // the avatar database, even when the voice download succeeds.
            if (result && !"ad_suit_avatar".equals(avatarInfo.strartDate)) {
                AvatarDBManager dbManager = new AvatarDBManager();
                dbManager.saveAvatar(avatarInfo);
            }
            return result;
        }
        return false;
    }

    private boolean downloadVoice() {
        // The event is recorded before any checks, so it is logged even when nothing ends up being
        // downloaded.
        EventManager.getInstance().onEvent(EVENT_TAG.VOICE_DOWNLOAD_CLOCK_CLICK, String.valueOf(avatarInfo.voiceId));
        // With no voice URL there is nothing to fetch: progress jumps straight to 200, the end of
        // both phases, and the call counts as success.
        if (TextUtils.isEmpty(avatarInfo.voiceUrl)) {
            publishProgress(200);
            return true;
        }
        // A voice id of 0 is also treated as success without downloading, but publishes 500
        // instead of 200.
        if (avatarInfo.voiceId == 0) {
            publishProgress(500);
            return true;
        }
        String url = avatarInfo.voiceUrl;
        // The zip is saved as voice.zip inside this directory and then extracted into the same
        // directory, and entry names are appended to the path directly.
        String newFile = new VoicePathManger().getVoiceDir(avatarInfo.voiceId);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            byte buffer[] = new byte[4 * 1024];
            int read;

            URL urlVoice = new URL(url);
            OkUrlFactory okUrlFactory = new OkUrlFactory(RequestManagerCenter.getInstance().getClient());
            // The URL is passed through MJServerInterceptor.redirect and then opened on the shared
            // OkHttp client, so the request uses that client's configuration.
            HttpURLConnection connection = okUrlFactory.open(MJServerInterceptor.redirect(urlVoice));
            connection.setConnectTimeout(2 * 1000);
            connection.setReadTimeout(2 * 1000);
            // HttpURLConnection returns -1 when the server sends no length, and the fileLen > 0
            // check below then keeps download progress at 0 throughout.
            int fileLen = connection.getContentLength();
            int totalRead = 0;
            File file = new File(newFile + "voice.zip");
            fos = new FileOutputStream(file);
            is = connection.getInputStream();
            while ((read = is.read(buffer)) != -1) {
                // Counts reads, not bytes, so progress is estimated as reads times the 4096-byte
                // buffer size, and a short read counts as a full buffer.
                totalRead++;
                fos.write(buffer, 0, read);
                int progress = 0;
                if (fileLen > 0) {
                    // Example: with fileLen 10000, the second read gives 2 * 4096 * 100 / 10000 =
                    // 81, and the third gives 122, which is clamped to 100.
                    progress = totalRead * buffer.length * 100 / fileLen;
                }
                if (progress > 100) {
                    progress = 100;
                }
                publishProgress(progress);
            }
            // fileLen is passed on so extraction progress is scaled by the same downloaded length.
            boolean unzipResult = unzipVoice(file.getAbsolutePath(), newFile, fileLen);
            return unzipResult;
        } catch (MalformedURLException e) {
            MJLogger.e(logTag, e);
        } catch (IOException e) {
            MJLogger.e(logTag, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MJLogger.e(logTag, e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MJLogger.e(logTag, e);
                }
            }
        }
        // Reached only after a caught exception, once the finally block has closed both streams.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Any failure, including a failed extraction, shows the network exception toast before the
        // listener is told the result.
        if (!aBoolean) {
            ToastTool.showToast(R.string.network_exception);
        }
        if (listener != null) {
            listener.onComplete(aBoolean);
        }

        running = false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (!finished) {
            // Only the first published value is used, because publishProgress is always called
            // with a single value here.
            int downloadProgress = values[0];
            MJLogger.d(logTag, "downloadProgress:" + (float) downloadProgress);
            if (listener != null) {
                listener.onProgress((float) downloadProgress);
            }
        }
    }

    /**
     * Extracts every entry under outPathString. Entry names are appended directly, so
     * outPathString must end with a separator. Returns false if the target directory cannot be
     * created, a directory entry cannot be created, or reading the zip or writing an entry fails.
     */
    public boolean unzipVoice(String zipFileString, String outPathString, long fileLen) {
        // Running sum of the compressed sizes of the entries seen so far, including skipped ones.
        // It is compared with the downloaded file length to estimate extraction progress.
        long totalRead = 0;


        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean result = true;

        try {
            fis = new FileInputStream(zipFileString);
            ZipInputStream zipFileInputStream = new ZipInputStream(new BufferedInputStream(
                    fis));
            ZipEntry zipEntry = null;
            int len = 0;
            File file = new File(outPathString);
            if (!file.exists() || !file.isDirectory()) {
                if (!file.mkdirs()) {
                    return false;
                }
            }
            byte buffer[] = new byte[1 * 1024];
            while ((zipEntry = zipFileInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                totalRead += zipEntry.getCompressedSize();
                // entries that would land outside the target directory are skipped
                if (fileName.contains("..")) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    file = new File(outPathString + fileName);
                    // mkdirs returns false for a directory that already exists, so isDirectory
                    // accepts it. Any other failure stops extraction and returns false.
                    boolean success = file.mkdirs() || file.isDirectory();
                    if (success) {
                        continue;
                    } else {
                        result = false;
                        break;
                    }
                } else {
                    fos = null;
                    try {
                        // The false flag truncates the file, so a file left by an earlier download
                        // is overwritten.
                        fos = new FileOutputStream(outPathString + fileName, false);
                        while ((len = zipFileInputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        MJLogger.e(logTag, e);
                        // A failed entry marks the result false, but the loop still goes on to the
                        // next entry.
                        result = false;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                                zipFileInputStream.closeEntry();
                            } catch (IOException e) {
                                MJLogger.e(logTag, e);
                            }
                        }
                    }
                }

                // Example: with fileLen 10000 and compressed sizes of 3000 and 4000 read so far,
                // progress is 70 and 170 is published.
                float progress = (float) totalRead / (float) fileLen * 100;
                if (progress > 100) {
                    progress = 100;
                }
                publishProgress(100 + (int) progress);

            }
        } catch (IOException e) {
            MJLogger.e(logTag, e);
            result = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    MJLogger.e(logTag, e);
                }
            }
        }

        return result;
    }


}
