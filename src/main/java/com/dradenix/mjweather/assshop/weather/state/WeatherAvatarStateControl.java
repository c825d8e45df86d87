/*
 * Holds one avatar's AvatarInfo and decides which WeatherAvatarState drives its list item.
 * updateState derives the state from the avatar's status, correcting USING against AVAILABLE using
 * the avatar that is actually current, and then starts a background trial-voice download if one is
 * needed. bindView, refreshUI and performClick only forward to that state, so updateState must run
 * first. applyAvatarStatus recomputes the status from the files on disk and saves ready avatars to
 * the database. A static set of trial URLs is shared by every control so the same trial voice is
 * not fetched twice at once.
 */
package com.dradenix.mjweather.assshop.weather.state;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.assshop.db.AvatarDBManager;
import com.dradenix.mjweather.assshop.voice.task.TrailVoiceDownTask;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.mjweather.assshop.weather.adapter.WeatherAvatarAdapter;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.util.Vector;

public class WeatherAvatarStateControl {
    /**
     * Trial URLs with a download in flight, shared by every control; as a Vector, each single add,
     * remove and contains call is synchronized.
     */
    private static final Vector<String> trialUrls = new Vector<>();
    private WeatherAvatarState state;
    private AvatarInfo avatarInfo;
    private AreaInfo areaInfo;

    public WeatherAvatarStateControl(AvatarInfo info, AreaInfo areaInfo) {
        this.avatarInfo = info;
        this.areaInfo = areaInfo;
    }

    /**
     * Skips the download when the trial MP3 is cached, when there is no trial URL, or when the
     * same URL (trial URL plus voice id) is already downloading. The URL leaves the set in
     * onPostExecute whatever the result, so a failed download can start again on a later
     * updateState.
     */
    private void startTrialDownload() {
        final String url = avatarInfo.trialUrl + String.valueOf(avatarInfo.voiceId);
        if (avatarInfo.getStat().isTrailMP3Cached()) {
            return;
        }
        if (TextUtils.isEmpty(avatarInfo.trialUrl)) {
            return;
        }
        if (trialUrls.contains(url)) {
            return;
        }
        trialUrls.add(url);
        new TrailVoiceDownTask(avatarInfo) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                trialUrls.remove(url);
            }
        }.execute(ThreadType.IO_THREAD);
    }

    /**
     * The current id is the stored avatar index, unless WeatherAvatarUtil reports a changed avatar
     * with info, in which case that avatar's id is used. Example: with stored index 3, avatar 5
     * marked USING becomes AVAILABLE and gets WeatherUnUseState; if the util's changed avatar is
     * 5, it stays USING. The corrected status is written back into the AvatarInfo. A null status
     * or DELETABLE gives null, and any unlisted status falls back to WeatherUnDownloadState.
     */
    private WeatherAvatarState createState() {
        if (avatarInfo == null) {
            return null;
        }
        MJLogger.d("kestrel", "avatartate222:" + avatarInfo.status + ":" + avatarInfo.name);
        int weatherAvatarId = AvatarImageUtil.getAvatarIndex();
        AvatarInfo localAvatar = WeatherAvatarUtil.getInstance().getAvatarInfo();
        if (WeatherAvatarUtil.getInstance().isAvatarChanged() && localAvatar != null) {
            weatherAvatarId = WeatherAvatarUtil.getInstance().getAvatarInfo().id;
        }
        if (avatarInfo.status == AVATAR_STATUS.AVATAR_STATE_USING && weatherAvatarId != avatarInfo.id) {
            avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
        } else if (avatarInfo.status == AVATAR_STATUS.AVATAR_STATE_AVAILABLE && weatherAvatarId == avatarInfo.id) {
            avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_USING;
        }

        if (avatarInfo.status == null) {
            return null;
        }
        MJLogger.d("kestrel", "avatartate:" + avatarInfo.status + ":" + avatarInfo.name);
        switch (avatarInfo.status) {
            case AVATAR_STATE_AVAILABLE:
                return new WeatherUnUseState(this);
            case AVATAR_STATE_DELETABLE:
                break;
            case AVATAR_STATE_REDOWNLOAD:
            case AVATAR_STATE_UNDOWNLOAD:
                return new WeatherUnDownloadState(this);
            case AVATAR_STATE_DOWNLOADING:
                return new WeatherDownloadingState(this);
            case AVATAR_STATE_USING:
                return new WeatherUsingState(this);
            default:
                return new WeatherUnDownloadState(this);
        }
        return null;
    }

    /**
     * On an IO thread, resets the avatar preferences. If AvatarImageUtil then reports an avatar
     * available, it regenerates it from the current config path while holding
     * AvatarImageUtil.lock, so generation is serialized with other code that locks on it.
     */
    private void checkAvatarFiles() {
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                MJLogger.d("--avatar", "AvatarCheckThread start");
                AvatarImageUtil.resetAvatarPrefs();
                boolean isAvailable = AvatarImageUtil.isAvatarAvailable();
                if (isAvailable) {
                    synchronized (AvatarImageUtil.lock) {
                        AvatarImageUtil.generateAvatar(AvatarImageUtil.getCurrentConfigPath());
                    }
                }
                MJLogger.d("--avatar", "AvatarCheckThread done");
            }
        }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
    }

    @Nullable
    public WeatherAvatarState updateState() {
        state = createState();
        if (state == null) {
            return null;
        }
        state.setAvatarInfo(avatarInfo);
        setState(state);
        startTrialDownload();
        return state;
    }

    public void refreshUI() {
        state.updateHolderUI();
    }

    public void performClick(AvatarView avatarView, ImageView previewImage) {
        state.performClick(avatarView, previewImage);
    }

    public void bindView(WeatherAvatarAdapter adapter, WeatherAvatarAdapter.AvatarHolder holder) {
        state.bindAdapter(adapter, holder);
    }

    /**
     * Setting a state at once passes it the area and the stored avatar index through its hooks.
     */
    public void setState(WeatherAvatarState state) {
        this.state = state;
        this.state.onAreaUpdated(areaInfo);
        this.state.onAvatarIdSet(AvatarImageUtil.getAvatarIndex());
    }

    /**
     * Images count as present when AvatarImageUtil.checkAvatarFiles returns false. The current
     * avatar becomes USING if its images are present, or UNDOWNLOAD plus a background file check
     * if not. Any other avatar becomes AVAILABLE when ready, or when it is id 2 with images, or id
     * 8; otherwise it becomes UNDOWNLOAD. Example: a non-current avatar with voiceId 0 and images
     * gives AVAILABLE, while id 4 with voiceId 7 and images but no voice files gives UNDOWNLOAD.
     */
    public void applyAvatarStatus() {
        if (avatarInfo != null) {
            boolean isDefaultAvatarAvailable = !AvatarImageUtil.checkAvatarFiles(avatarInfo.id, avatarInfo.prefix, avatarInfo.type);
            boolean isDefaultVoiceAvailable = !TextUtils.isEmpty(avatarInfo.voiceUrl) && AvatarImageUtil.hasVoiceFiles(avatarInfo.voiceId);
            // A voice id of 0 marks an avatar without voice.
            boolean isVoiceAvailable = avatarInfo.voiceId != 0;
            // avatar with voice: images and voice present; avatar without voice: images present
            boolean voiceAvatarReady = isVoiceAvailable && isDefaultAvatarAvailable && isDefaultVoiceAvailable;
            boolean silentAvatarReady = !isVoiceAvailable && isDefaultAvatarAvailable;
            if (avatarInfo.id == AvatarImageUtil.getAvatarIndex()) {
                if (isDefaultAvatarAvailable) {
                    avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_USING;
                } else {
                    checkAvatarFiles();
                    avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                }
                // The current avatar is saved when ready or when its id is 8. Entries whose
                // strartDate is "ad_suit_avatar" are never saved, here or in the saves below.
                if (voiceAvatarReady || silentAvatarReady || avatarInfo.id == 8) {
                    if (!"ad_suit_avatar".equals(avatarInfo.strartDate)) {
                        new AvatarDBManager().saveAvatar(avatarInfo);
                    }
                }
            } else {
                if (voiceAvatarReady || silentAvatarReady) {
                    avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
                    if (!"ad_suit_avatar".equals(avatarInfo.strartDate)) {
                        new AvatarDBManager().saveAvatar(avatarInfo);
                    }
                } else if ((avatarInfo.id == 2 && isDefaultAvatarAvailable) || (avatarInfo.id == 8)) {
                    avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
                    if (!"ad_suit_avatar".equals(avatarInfo.strartDate)) {
                        new AvatarDBManager().saveAvatar(avatarInfo);
                    }
                } else {
                    avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                }
            }
            MJLogger.d("kestrel", "avatartate454:" + avatarInfo.status + ":" + avatarInfo.name + ":" + isDefaultAvatarAvailable + ":" + isDefaultVoiceAvailable);
        }
    }
}
