/*
 * Keeps a downloaded Spine avatar up to date and chooses which atlas and skeleton files to load.
 * checkUpdate parses a version record from JSON and compares it on an IO thread with the record
 * saved in the "avatar_animation" preferences. When they differ, it downloads a zip, unzips it
 * into an avatarmona folder named after the version, and saves the folder path, the JSON and the
 * version. loadAvatarResource later reads that saved path, so the two methods share state only
 * through these preferences.
 */
package com.dradenix.dorsaren.avatar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;
import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class AvatarUpdate {
    private  SharedPreferences prefs;
    public AvatarUpdate(){
        // Private preferences file: checkUpdate writes its keys and loadAvatarResource reads
        // avatar_path.
        prefs = AppDelegate.getAppContext().getSharedPreferences("avatar_animation", Context.MODE_PRIVATE);
    }
    /**
     * Returns at once, because parsing, download and unzip run later in a runnable on an IO
     * thread, so the caller cannot tell whether an update happened.
     */
    public void checkUpdate(String json) {
        MJLogger.debug("AvatarUpdate", "checkUpdate: ");
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                //update
                Gson gson = new Gson();
                AvatarVersion avatar = gson.fromJson(json,AvatarVersion.class);
                AvatarVersion orgAvatar = gson.fromJson(prefs.getString("avatar_update",""),AvatarVersion.class);
                // equals returns false for a null stored record, so a missing or different stored
                // record leads to a download, while an equal one skips all work.
                if (!avatar.equals(orgAvatar)) {
                    String path = FilePathUtil.getRootPath() + File.separator + avatar.version + ".zip";
                    String toPath = FilePathUtil.getRootPath() + "avatarmona" + File.separator + avatar.version;
                    MJDownloadRequest request = new MJDownloadRequest(avatar.url, path);
                    try {
                        // Both paths embed the version string, so they are checked before any
                        // download. A version such as ../x resolves outside the root or avatarmona
                        // folder, and the update is dropped with an error log.
                        if (!isInsideDir(FilePathUtil.getRootPath(), path)
                                || !isInsideDir(FilePathUtil.getRootPath() + "avatarmona", toPath)) {
                            MJLogger.error("AvatarUpdate", "invalid avatar version: " + avatar.version);
                            return;
                        }
                        if (MJDownLoadManager.getInstance().downloadSync(request)) {
                            if (FileTool.unzipFile(path, toPath)) {
                                // The three keys are written only after both download and unzip
                                // succeed. A failed attempt leaves the old record in place, and
                                // the next checkUpdate with the same JSON tries again.
                                prefs.edit().putString("avatar_path", toPath).apply();
                                prefs.edit().putString("avatar_update", json).apply();
                                prefs.edit().putString("avatarVersion", avatar.version).apply();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, ThreadType.IO_THREAD);
    }

    /**
     * Canonical paths remove .. segments and resolve links before the prefix test. Appending the
     * separator keeps a base of /r/avatarmona from matching /r/avatarmona2/x. Throws IOException
     * when a canonical path cannot be computed, which checkUpdate catches.
     */
    private static boolean isInsideDir(String baseDir, String target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String resolved = new File(target).getCanonicalPath();
        return resolved.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Uses the downloaded folder only when it is a directory holding both avatar8.atlas and
     * avatar8.skel. Otherwise, including when the saved path is empty, it returns the packaged
     * avatar/8 files, so a resource is always returned.
     */
    AvatarResource loadAvatarResource() {
        String avatarPath = prefs.getString("avatar_path", "");
        if(!TextUtils.isEmpty(avatarPath)){
            final File f = new File(avatarPath);
            if (f.exists() && f.isDirectory()) {
                String fileName = avatarPath + File.separator + "avatar8.atlas";
                File file = new File(fileName);

                String fileNameSkel = avatarPath + File.separator + "avatar8.skel";
                File fileSkel = new File(fileNameSkel);
                if(file.exists() && fileSkel.exists() ){
                    return new AvatarResource(Gdx.files.absolute(file.getAbsolutePath()), Gdx.files.absolute(fileSkel.getAbsolutePath()));
                }
            }
        }
        return new AvatarResource(Gdx.files.internal("avatar/8/avatar.atlas"), Gdx.files.internal("avatar/8/avatar.skel"));
    }

    static class AvatarResource {
        FileHandle atlas;
        FileHandle skeleton;

        AvatarResource(FileHandle atlas, FileHandle skeleton) {
            this.atlas = atlas;
            this.skeleton = skeleton;
        }
    }

    /**
     * Gson fills these public fields from the update JSON. version names both the zip and the
     * unpacked folder, and url is the download source.
     */
    private static class AvatarVersion implements Serializable {
        @Nullable
        public String version;
        public int avatarId;
        @Nullable
        public String url;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AvatarVersion avatar = (AvatarVersion) o;

            if (avatarId != avatar.avatarId) return false;
            // a set version alone decides equality; the url is only compared when both versions are missing
            if (version != null) return version.equals(avatar.version);
            if (avatar.version != null) return false;
            return url != null ? url.equals(avatar.url) : avatar.url == null;
        }

        @Override
        public int hashCode() {
            int result = version != null ? version.hashCode() : 0;
            result = 31 * result + avatarId;
            result = 31 * result + (url != null ? url.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Avatar{" +
                    "version='" + version + '\'' +
                    ", avatarId=" + avatarId +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
