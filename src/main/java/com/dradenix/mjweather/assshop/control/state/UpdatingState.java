/*
 * Represents an avatar whose update download is in progress. Clicks are ignored, and the button
 * shows the updating label in the primary colour. When the download ends, handleChange sets the
 * shared status to its next value.
 */
package com.dradenix.mjweather.assshop.control.state;

import android.view.View;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.data.avatar.AvatarViewHolder;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.tool.DeviceTool;

public class UpdatingState extends AvatarState {

    public UpdatingState(AvatarInfo AvatarInfo) {
        super(AvatarInfo);
    }

    @Override
    public void handleButtonClick(AvatarDownloadTask.OnDownLoadListener listener) {
    }

    @Override
    public void handleChange(boolean down, Object object) {
        // down true means the download finished, so the avatar becomes available. false returns
        // the status to update, the status UpdateState sets nothing for, and keeps the avatar
        // waiting for another attempt.
        if (down) {
            mAvatarData.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
        } else {
            mAvatarData.status = AVATAR_STATUS.AVATAR_STATE_UPDATE;
        }
    }

    @Override
    public void setViewState(AvatarViewHolder holder) {
        holder.downloadLayout.setVisibility(View.GONE);
        holder.statusButton.setVisibility(View.VISIBLE);
        holder.statusButton.setText(DeviceTool.getString(R.string.avatar_my_list_updating));
        holder.statusButton.setTextColor(DeviceTool.getColorFromContext(MJApplication.sContext, R.color.setting_primary_color));
    }


}
