/*
 * Handles the avatar item that is in use. A click runs the finished-download path as a success,
 * then resets the voice icons and plays the avatar's voice. The avatar view is redrawn only when
 * the item differs from the id WeatherAvatarUtil holds, and the status is kept at using. The
 * holder shows the selected mark, full progress and a white name.
 */
package com.dradenix.mjweather.assshop.weather.state;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

/**
 * 使用中
 */
public class WeatherUsingState extends WeatherAvatarState {
    private WeatherAvatarUtil avatarUtil3;

    public WeatherUsingState(WeatherAvatarStateControl stateControl) {
        super(stateControl);
    }

    @Override
    public void onDownloadFinished(boolean bSucceeded, String prefix, int avatarId) {
        // Clicking the avatar already shown leaves the view alone; any other id redraws it, using
        // the id as the name when prefix is empty.
        if (avatarId != WeatherAvatarUtil.getInstance().getAvatarId()) {

            if (TextUtils.isEmpty(prefix)) {
                avatarView.setDefaultAvatar(avatarId + "");
            } else {
                avatarView.setDefaultAvatar(prefix);
            }

        }
        onDownloadStateChanged(bSucceeded, null);
        adapter.updateItemState(avatarInfo.id);
        EventManager.getInstance().onEvent(EVENT_TAG.AVATAR_PREVIEW_SUCCESS);
        //预览成功的统计
    }

    @Override
    public void onDownloadStateChanged(boolean isSuccess, Object object) {
        super.onDownloadStateChanged(isSuccess, object);
        avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_USING;
    }

    @Override
    public void updateHolderUI() {
        super.updateHolderUI();
        holder.selectedIcon.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.VISIBLE);
        holder.progressView.setProgress(2000f);
        holder.nameText.setTextColor(DeviceTool.getColor(R.color.white));
    }

    @Override
    public void performClick(AvatarView avatarView, ImageView imageView) {
        super.performClick(avatarView, imageView);
        avatarUtil3 = WeatherAvatarUtil.getInstance();

        // Unlike the unused state, the finished path runs before the voice icons are reset and the
        // voice is played.
        onDownloadFinished(true, avatarInfo.prefix, avatarInfo.id);

        avatarUtil3.resetVoiceIcons();

        avatarUtil3.playVoice(avatarInfo.voiceId, imageView);

        MJLogger.debug("chao1", "preformClick:WeatherUsingState");
    }


}
