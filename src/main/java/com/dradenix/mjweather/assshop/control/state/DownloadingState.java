/*
 * Shows the download progress bar with the entry's progress value and ignores button taps while in
 * this state.
 */
package com.dradenix.mjweather.assshop.control.state;

import android.view.View;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.assshop.data.avatar.AvatarViewHolder;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;

public class DownloadingState extends AvatarState {

    public DownloadingState(AvatarInfo data) {
        super(data);
    }

    @Override
    public void setViewState(AvatarViewHolder holder) {
        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.statusButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        if (null != mAvatarData) {
            holder.progressBar.setProgress(mAvatarData.progress);
        }
    }

    @Override
    public void handleButtonClick(AvatarDownloadTask.OnDownLoadListener listener) {
        // do nothing .
    }

    @Override
    public void handleChange(boolean status, Object result) {
        // A successful result makes the entry AVAILABLE, and a failed one makes it REDOWNLOAD,
        // which AvatarStateControl maps to ReDownloadState. The result object is not read.
        if (status) {
            mAvatarData.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
        } else {
            mAvatarData.status = AVATAR_STATUS.AVATAR_STATE_REDOWNLOAD;
        }
    }
}
