/*
 * Base for the per-item avatar states that WeatherAvatarStateControl creates; subclasses override
 * click, progress and drawing behaviour. It implements the download callbacks with defaults. A
 * failure shows a toast. A successful finish shows the new avatar, records the choice, replays its
 * voice and asks the adapter to redraw the list. adapter and holder come from bindAdapter, and
 * avatarView and previewImage come from performClick, so those calls must happen before the UI and
 * download callbacks that use them.
 */
package com.dradenix.mjweather.assshop.weather.state;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.mjweather.assshop.weather.adapter.WeatherAvatarAdapter;
import com.dradenix.mjweather.assshop.weather.listener.WeatherDownloadListener;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

public abstract class WeatherAvatarState implements WeatherDownloadListener {
    public boolean inUse;
    public boolean selected;
    public AvatarInfo avatarInfo;
    public WeatherAvatarUtil avatarUtil;
    public WeatherAvatarStateControl control;
    ImageView previewImage;
    WeatherAvatarAdapter adapter;
    WeatherAvatarAdapter.AvatarHolder holder;
    public AvatarView avatarView;

    public WeatherAvatarState(WeatherAvatarStateControl control) {
        this.control = control;
    }

    @Override
    public void onDownloadFailed() {
        ToastTool.showStringRes(R.string.weather_avatar_change_failed);
    }

    @Override
    public void onProgressUpdate(float progress) {
        MJLogger.d("kestrel", "onProgresUpdate:" + progress);
    }

    @Override
    public void onDownloadFinished(boolean status, String md5, int avatarIndex) {
        MJLogger.d("kestrel", "onDownFinished:" + status + ":" + md5);
        if (status) {
            avatarUtil = WeatherAvatarUtil.getInstance();
            // An empty md5 falls back to the index as text: md5 "" with index 5 sets "5".
            avatarView.setDefaultAvatar(TextUtils.isEmpty(md5) ? avatarIndex + "" : md5);
            avatarUtil.onAvatarSelected(avatarInfo);
            avatarUtil.resetVoiceIcons();
            avatarUtil.playVoice(avatarInfo.voiceId, previewImage);
            // Redraws every remembered list item so the tick moves to this avatar id.
            adapter.updateItemState(avatarInfo.id);
        } else {
            ToastTool.showStringRes(R.string.weather_avatar_change_failed);
        }
    }

    public AvatarInfo getAvatarInfo() {
        return avatarInfo;
    }

    /**
     * These three are no-op hooks. The control calls onAreaUpdated and onAvatarIdSet every time it
     * sets a state, and subclasses may override them.
     */
    public void onAreaUpdated(AreaInfo areaInfo) {

    }

    public void onAvatarIdSet(int avatarIndex) {

    }

    /**
     * Sets the ring maximum from the avatar id and shows the new badge only for avatars flagged
     * isNew.
     */
    public void updateHolderUI() {
        holder.progressView.setMax(WeatherAvatarAdapter.getProgressMax(avatarInfo.id));
        if (avatarInfo.isNew) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void onDownloadStateChanged(boolean status, Object arg) {

    }

    /**
     * Stores the views for later download callbacks, logs the preview event with the avatar id and
     * makes this avatar the current one in WeatherAvatarUtil. WeatherUnDownloadState calls this
     * first, while WeatherDownloadingState replaces it.
     */
    public void performClick(AvatarView avatarView, ImageView previewImage) {
        this.avatarView = avatarView;
        EventManager.getInstance().onEventWithValue(EVENT_TAG.AVATAR_PREVIEW_CLICK, avatarInfo.id + "");
        this.previewImage = previewImage;
        WeatherAvatarUtil.getInstance().setAvatarInfo(avatarInfo);
        MJLogger.d("kestrel", "performclick:" + avatarInfo.name + ":" + selected + ":" + inUse);
    }

    public void bindAdapter(WeatherAvatarAdapter adapter, WeatherAvatarAdapter.AvatarHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Visible means the tick and ring show with progress 0; hidden means both are gone with
     * progress 2000. The name text is dimmed to half-white either way.
     */
    public void updateHolderProgress(boolean makeVisible) {
        holder.selectedIcon.setVisibility(makeVisible ? View.VISIBLE : View.GONE);
        holder.progressView.setVisibility(makeVisible ? View.VISIBLE : View.GONE);
        holder.progressView.setProgress(makeVisible ? 0 : 2000);
        holder.nameText.setTextColor(DeviceTool.getColor(R.color.white_50p));
    }

    public void setAvatarInfo(AvatarInfo info) {
        this.avatarInfo = info;
    }
}
