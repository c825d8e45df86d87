/*
 * Handles a downloaded avatar offered for deletion. A click starts a plain thread that removes the
 * avatar folder recursively and removes the voice folder when isAvatarEnabled returns false for
 * its ids. That thread drops the database row only if the avatar folder itself was removed.
 * Meanwhile the calling thread marks the entry undownloaded and shows the success toast without
 * waiting.
 */
package com.dradenix.mjweather.assshop.control.state;

import android.view.View;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.data.avatar.AvatarViewHolder;
import com.dradenix.mjweather.assshop.db.AvatarDBManager;
import com.dradenix.mjweather.assshop.event.AvatarDismisDialogEvent;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.mjweather.weather.event.ChangeAvatarEvent;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DeletableState extends AvatarState {


    public DeletableState(AvatarInfo data) {
        super(data);
    }

    @Override
    public void setViewState(AvatarViewHolder holder) {
        holder.downloadLayout.setVisibility(View.GONE);
        holder.statusButton.setVisibility(View.VISIBLE);
        holder.statusButton.setText(DeviceTool.getString(R.string.delete));
        holder.statusButton.setTextColor(DeviceTool.getColorFromContext(MJApplication.sContext, R.color.setting_primary_color));
    }

    @Override
    public void handleButtonClick(AvatarDownloadTask.OnDownLoadListener listener) {
        if (mAvatarData != null) {
            MJLogger.logDebug("sea", "handleButtonClick:" + mAvatarData.id);
            // The folder path is rootPath, "avatar" and the prefix joined without separators, so
            // prefix "x" gives rootPath + "avatarx".
            final String avatarDir = AvatarImageUtil.rootPath + "avatar" + mAvatarData.prefix;
            final AvatarInfo avatarInfo = mAvatarData;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // 删除目录下所有文件
                    boolean hasDeleted = delFolder(avatarDir);
                    //删除声音文件
                    deleteVoiceFile(avatarInfo.voiceId, avatarInfo.id);

                    // The row is kept whenever the folder delete reports false, including when the
                    // folder did not exist.
                    if (hasDeleted) {
                        new AvatarDBManager().deleteAvatar(avatarInfo.id);
                    }
                    super.run();
                }
            };
            thread.start();
            // Runs right after start(), so the status and toast change before any file is removed
            // and whether or not deletion succeeds.
            handleChange(true, listener);
            ToastTool.showStringRes(R.string.delete_skin_ok);
        }
    }


    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    private boolean delAllFile(String path) {
        // Every return gives true. Failed file deletes are only logged, and a missing path or a
        // plain file is left alone.
        boolean flag = true;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File child;
        for (String name : tempList) {
            // Avoids a doubled separator when the path already ends with one.
            if (path.endsWith(File.separator)) {
                child = new File(path + name);
            } else {
                child = new File(path + File.separator + name);
            }
            if (child.isFile()) {
                if (!child.delete()) {
                    MJLogger.logWarn("DeletableState", "File delete failed");
                }
            }
            // Subfolders are emptied and then removed, so the outer delFolder finds its directory
            // empty. Their paths use "/" directly rather than the separator check above.
            if (child.isDirectory()) {
                //先删除文件夹里面的文件
                delAllFile(path + "/" + name);
                //再删除空文件夹
                delFolder(path + "/" + name);
            }
        }
        return flag;
    }

    /**
     * 删除文件夹
     *
     * @param folderPath 文件夹完整绝对路径
     */
    private boolean delFolder(String folderPath) {
        // The result is true only when the folder itself is deleted, because delAllFile only
        // returns true. An exception thrown while emptying the folder is logged and leaves the
        // result false.
        boolean hasDelete = false;
        try {
            hasDelete = delAllFile(folderPath); //删除完里面所有内容
            File myFilePath = new File(folderPath);
            if (!myFilePath.delete()) {
                MJLogger.logWarn("DeletableState", "File delete failed");
                hasDelete = false;
            }
        } catch (Exception e) {
            MJLogger.logError("DeletableState", "delFolder Exception " + e.getMessage());
        }
        return hasDelete;
    }


    private boolean deleteVoiceFile(int id, int avatarId) {
        boolean hasDeleted = false;
        // The voice folder is removed only when isAvatarEnabled returns false for this voice id
        // and avatar id; otherwise nothing is deleted and false is returned.
        if (!AvatarImageUtil.isAvatarEnabled(id, avatarId)) {
            String voicePath = new VoicePathManger().getVoiceDir(id);
            return FileTool.deleteDirectory(voicePath);
        }
        return hasDeleted;
    }

    @Override
    public void handleChange(boolean status, Object result) {
        mAvatarData.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
        // The prefs are reset and the change and dismiss events posted only when the deleted entry
        // is the avatar chosen in DefaultPrefer. Status and result are ignored.
        if (mAvatarData.id == new DefaultPrefer().getAvatarId()) {
            AvatarImageUtil.resetAvatarPrefs();
            EventBus.getDefault().post(new ChangeAvatarEvent());
            EventBus.getDefault().post(new AvatarDismisDialogEvent());
        }
    }
}
