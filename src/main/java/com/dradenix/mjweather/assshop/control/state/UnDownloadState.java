/*
 * Handles an avatar that is not on disk: the row shows the download area with an empty progress
 * bar. A tap starts an AvatarDownloadSuitTask on the IO thread once the storage and network checks
 * pass. An expired ad entry shows the out-of-time button instead.
 */
package com.dradenix.mjweather.assshop.control.state;

import android.view.View;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.data.avatar.AvatarViewHolder;
import com.dradenix.mjweather.assshop.data.enumdata.AVATAR_DATA_TYPE;
import com.dradenix.mjweather.assshop.task.AvatarDownloadSuitTask;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.thread.ThreadType;

public class UnDownloadState extends AvatarState {

    /**
     * Kept so repeated taps on the same state object do not start parallel downloads while one is
     * running.
     */
    private AvatarDownloadSuitTask downloadTask;

    public UnDownloadState(AvatarInfo data) {
        super(data);
    }

    @Override
    public void setViewState(AvatarViewHolder holder) {
        // Expired means ad type, a strartDate other than "ad_suit_avatar", and DateFormatTool
        // reporting the dates out of range; all three must hold.
        if (mAvatarData.type == AVATAR_DATA_TYPE.AVATAR_TYPE_AD.id && !"ad_suit_avatar".equals(mAvatarData.strartDate) && !DateFormatTool.isInDateRange(mAvatarData.strartDate, mAvatarData.endDate)) {
            holder.statusButton.setVisibility(View.VISIBLE);
            holder.downloadLayout.setVisibility(View.GONE);
            holder.statusButton.setText(DeviceTool.getString(R.string.avatar_out_time));
            holder.statusButton.setBackgroundResource(R.drawable.avs_mo_unuse);
        } else {
            holder.statusButton.setVisibility(View.GONE);
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);
        }
        holder.statusButton.setTextColor(DeviceTool.getColorFromContext(MJApplication.sContext, R.color.setting_primary_color));
    }

    @Override
    public void handleButtonClick(AvatarDownloadTask.OnDownLoadListener listener) {
        // Logged on every tap before the checks, so taps that then fail on storage or network are
        // counted too.
        EventManager.getInstance().logEventWithParams(EVENT_TAG.AVATAR_DOWNLOAD, String.valueOf(mAvatarData.id));
        if (!DeviceTool.isExternalStorageAvailable()) {
            ToastTool.showStringRes(R.string.rc_nosdcardOrProtocted);
            return;
        }
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.network_exception);
            return;
        }
        // handleChange runs first, so the entry is DOWNLOADING before the task starts. The
        // listener is handed to the task, not called here.
        if (this.downloadTask == null || !this.downloadTask.running) {
            handleChange(true, null);
            this.downloadTask = new AvatarDownloadSuitTask(mAvatarData, listener);
            this.downloadTask.execute(ThreadType.IO_THREAD);
        }
    }

    @Override
    public void handleChange(boolean status, Object result) {
        mAvatarData.status = AVATAR_STATUS.AVATAR_STATE_DOWNLOADING;

    }
}
