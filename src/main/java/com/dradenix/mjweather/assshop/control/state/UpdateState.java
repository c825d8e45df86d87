/*
 * Represents an avatar that has an update waiting. A button click checks storage and then network,
 * sets the shared AvatarInfo status to updating, and starts a voice download task on an IO thread.
 * setViewState hides the download area and shows the update button. For ad avatars whose date
 * range has passed, the button shows an expired label on an unused-style background.
 */
package com.dradenix.mjweather.assshop.control.state;

import android.view.View;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.data.avatar.AvatarViewHolder;
import com.dradenix.mjweather.assshop.data.enumdata.AVATAR_DATA_TYPE;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.mjweather.assshop.task.AvatarDownloadVoiceTask;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.thread.ThreadType;

public class UpdateState extends AvatarState {


    /**
     * Holds the task from the last accepted click, so a second click while it is still running
     * does not start a duplicate download.
     */
    private AvatarDownloadVoiceTask downloadTask;

    public UpdateState(AvatarInfo AvatarInfo) {
        super(AvatarInfo);
    }

    @Override
    public void handleButtonClick(AvatarDownloadTask.OnDownLoadListener listener) {
        // Storage is checked before network. Either failure shows a toast and returns without
        // touching the status or the task.
        if (!DeviceTool.isExternalStorageAvailable()) {
            ToastTool.showStringRes(R.string.rc_nosdcardOrProtocted);
            return;
        }
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.network_exception);
            return;
        }
        // handleChange runs before the task is built, so the status already reads updating when
        // the download starts.
        if (downloadTask == null || !downloadTask.running) {
            handleChange(true, null);
            downloadTask = new AvatarDownloadVoiceTask(mAvatarData, listener);
            downloadTask.execute(ThreadType.IO_THREAD);
        }
    }

    @Override
    public void handleChange(boolean down, Object object) {
        mAvatarData.status = AVATAR_STATUS.AVATAR_STATE_UPDATING;
    }

    @Override
    public void setViewState(AvatarViewHolder holder) {
        holder.downloadLayout.setVisibility(View.GONE);
        holder.statusButton.setVisibility(View.VISIBLE);
        if (mAvatarData.type == AVATAR_DATA_TYPE.AVATAR_TYPE_AD.id) {
            // Ad avatars whose start date holds the "ad_suit_avatar" marker skip the date range
            // check and get the plain update label.
            if (!"ad_suit_avatar".equals(mAvatarData.strartDate)) {
                // An out-of-range ad also gets the unused background. The other branches leave the
                // background as it was.
                if (!DateFormatTool.isInDateRange(mAvatarData.strartDate, mAvatarData.endDate)) {
                    holder.statusButton.setText(DeviceTool.getString(R.string.avatar_out_time));
                    holder.statusButton.setBackgroundResource(R.drawable.avs_mo_unuse);
                } else {
                    holder.statusButton.setText(DeviceTool.getString(R.string.avatar_my_list_update));
                }
            } else {
                holder.statusButton.setText(DeviceTool.getString(R.string.avatar_my_list_update));
            }
        } else {
            holder.statusButton.setText(DeviceTool.getString(R.string.avatar_my_list_update));
        }
        holder.statusButton.setTextColor(DeviceTool.getColorFromContext(MJApplication.sContext, R.color.setting_primary_color));
    }


}
