/*
 * Retry state for an avatar whose download failed, reached through DownloadingState's failure
 * branch. It extends UnDownloadState but overrides every method. The row and click flow match a
 * first download, with two differences: storage or network failures are logged as a
 * DOWNLOAD_STATUS event with property "2", and no AVATAR_DOWNLOAD event is logged.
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
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.thread.ThreadType;

public class ReDownloadState extends UnDownloadState {
    /**
     * Its own task reference, separate from the one UnDownloadState keeps, since that field is
     * private there.
     */
    private AvatarDownloadSuitTask downloadTask;

    public ReDownloadState(AvatarInfo data) {
        super(data);
    }

    @Override
    public void setViewState(AvatarViewHolder holder) {
        // An ad avatar outside its date range, other than an "ad_suit_avatar" entry, gets the
        // out-of-time button with the avs_mo_unuse background instead of the progress area.
        if (mAvatarData.type == AVATAR_DATA_TYPE.AVATAR_TYPE_AD.id && !"ad_suit_avatar".equals(mAvatarData.strartDate) &&!DateFormatTool.isInDateRange(mAvatarData.strartDate, mAvatarData.endDate)) {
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
        if (!DeviceTool.isExternalStorageAvailable()) {
            ToastTool.showStringRes(R.string.rc_nosdcardOrProtocted);
            EventManager.getInstance().logEventWithJson(EVENT_TAG.DOWNLOAD_STATUS, String.valueOf(mAvatarData.id), EventParams.getProperty("2"));
            return;
        }
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.network_exception);
            EventManager.getInstance().logEventWithJson(EVENT_TAG.DOWNLOAD_STATUS, String.valueOf(mAvatarData.id), EventParams.getProperty("2"));
            return;
        }
        // A tap while the previous task is still running starts nothing. The status is set to
        // DOWNLOADING before the task is created, so the entry already reads DOWNLOADING when the
        // task starts.
        if (this.downloadTask == null || !this.downloadTask.running) {
            handleChange(true, null);
            this.downloadTask = new AvatarDownloadSuitTask(mAvatarData, listener);
            this.downloadTask.execute(ThreadType.IO_THREAD);
        }
    }

    @Override
    public void handleChange(boolean status, Object result) {
        // Arguments are ignored, so the entry always moves to DOWNLOADING.
        mAvatarData.status = AVATAR_STATUS.AVATAR_STATE_DOWNLOADING;

    }

}
