/*
 * Represents the avatar currently in use. Clicks do nothing, and the button shows a grey "using"
 * label with a clear background. handleChange sets the shared status to available whatever its
 * arguments are.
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

public class UsingState extends AvatarState {

    public UsingState(AvatarInfo AvatarInfo) {
        super(AvatarInfo);
    }

    @Override
    public void handleButtonClick(AvatarDownloadTask.OnDownLoadListener listener) {
    }

    @Override
    public void handleChange(boolean down, Object object) {
        // Both arguments are ignored, so every change takes the avatar out of use and back to
        // available.
        mAvatarData.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
    }

    @Override
    public void setViewState(AvatarViewHolder holder) {
        holder.downloadLayout.setVisibility(View.GONE);
        holder.statusButton.setVisibility(View.VISIBLE);
        holder.statusButton.setText(DeviceTool.getString(R.string.avatar_status_using));
        holder.statusButton.setTextColor(DeviceTool.getColorFromContext(MJApplication.sContext, R.color.gray_50p));
        // The clear background replaces any background left on the button by an earlier state's
        // styling.
        holder.statusButton.setBackgroundResource(R.drawable.clear);
    }

}
