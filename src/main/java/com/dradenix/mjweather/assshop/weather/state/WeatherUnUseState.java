/*
 * Handles an avatar item that is not in use. A click plays the avatar's voice and then runs the
 * finished-download path as a success. That path shows the avatar in the avatar view, selects it
 * through WeatherAvatarUtil, refreshes the adapter row and sets the status to using. A download
 * failure instead puts the status back to available. While in this state the holder shows no
 * selected mark or progress and a dimmed name.
 */
package com.dradenix.mjweather.assshop.weather.state;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 未使用
 */
public class WeatherUnUseState extends WeatherAvatarState {
    /**
     * Assigned only in performClick, so onDownloadFinished relies on a click having happened
     * first.
     */
    private WeatherAvatarUtil avatarUtil2;


    public WeatherUnUseState(WeatherAvatarStateControl stateControl) {
        super(stateControl);
    }

    @Override
    public void onDownloadFailed() {
        super.onDownloadFailed();
        avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
    }

    @Override
    public void onProgressUpdate(float fProgress) {
        super.onProgressUpdate(fProgress);
    }

    @Override
    public void onDownloadFinished(boolean bSucceeded, final String prefix, final int avatarId) {
        File monaGif = new File(AvatarImageUtil.rootPath + "avatar" + prefix,
                "mona.gif");
        // avatar 8 is shown as an animated gif when its file is present
        if (avatarId == 8 && monaGif.exists()) {
            // If the gif can't be read, drawable stays null and the view is left untouched, but
            // the avatar is still selected below.
            GifDrawable drawable = null;
            try {
                drawable = new GifDrawable(monaGif);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != drawable) {
                avatarView.getmAvatarIV().setImageDrawable(null);
                ViewCompat.setBackground(avatarView, drawable);
            }
        } else {
            // Clears any gif background left by an earlier avatar 8 selection before the static
            // image is shown.
            ViewCompat.setBackground(avatarView, null);
            // With an empty prefix the numeric id is used as the name, for example id 5 gives "5".
            if (TextUtils.isEmpty(prefix)) {
                avatarView.setDefaultAvatar(avatarId + "");
            } else {
                avatarView.setDefaultAvatar(prefix);
            }
        }

        avatarUtil2.onAvatarSelected(avatarInfo);
        adapter.updateItemState(avatarInfo.id);
        // Runs this class's override, so the status ends as using after super has handled the
        // change.
        onDownloadStateChanged(bSucceeded, null);
        EventManager.getInstance().onEvent(EVENT_TAG.AVATAR_PREVIEW_SUCCESS);

    }

    @Override
    public void onDownloadStateChanged(boolean isSuccess, Object object) {
        super.onDownloadStateChanged(isSuccess, object);
        avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_USING;
    }


    @Override
    public void updateHolderUI() {
        super.updateHolderUI();
        MJLogger.debug("chao", "initAvatarUI-UnUse:" + avatarInfo.name);
        holder.selectedIcon.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        // 2000 is the full end of the 0 to 2000 scale the download task reports, which reaches
        // 1000 after the avatar and 2000 after the voice.
        holder.progressView.setProgress(2000f);
        holder.nameText.setTextColor(DeviceTool.getColor(R.color.white_50p));
    }

    @Override
    public void performClick(AvatarView avatarView, ImageView imageView) {
        super.performClick(avatarView, imageView);
        avatarUtil2 = WeatherAvatarUtil.getInstance();

        avatarUtil2.resetVoiceIcons();

        avatarUtil2.playVoice(avatarInfo.voiceId, imageView);

        onDownloadFinished(true, avatarInfo.prefix, avatarInfo.id);
        MJLogger.debug("chao1", "preformClick:UnUseSate");
    }


}
