/*
 * Picks the state object for one avatar entry and forwards the list row's drawing, button clicks
 * and result callbacks to it. The constructor first reconciles the stored status with the avatar
 * index from AvatarImageUtil. It then maps that status to one AvatarState subclass. The three
 * forwarding methods do nothing while no state is set. setAvatarStatus separately recomputes the
 * status from local image and voice files, saves qualifying entries through AvatarDBManager and
 * may start a background reset of the current avatar.
 */
package com.dradenix.mjweather.assshop.control;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.assshop.control.state.AvailableState;
import com.dradenix.mjweather.assshop.control.state.AvatarState;
import com.dradenix.mjweather.assshop.control.state.DeletableState;
import com.dradenix.mjweather.assshop.control.state.DownloadingState;
import com.dradenix.mjweather.assshop.control.state.ReDownloadState;
import com.dradenix.mjweather.assshop.control.state.UnDownloadState;
import com.dradenix.mjweather.assshop.control.state.UpdateState;
import com.dradenix.mjweather.assshop.control.state.UpdatingState;
import com.dradenix.mjweather.assshop.control.state.UsingState;
import com.dradenix.mjweather.assshop.data.avatar.AvatarViewHolder;
import com.dradenix.mjweather.assshop.db.AvatarDBManager;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.io.Serializable;

public class AvatarStateControl implements Serializable {
    /**
     * Same object the chosen state holds, so a state's handleChange edits this entry's status
     * directly.
     */
    private AvatarInfo mAvatarInfo;
    /**
     * Within this class it is assigned only during construction. Later status changes go to
     * mAvatarInfo.status and leave this object in place. It stays null when the info or its status
     * is null.
     */
    public AvatarState mCurrentState;

    public AvatarStateControl(AvatarInfo data, Context context) {
        mAvatarInfo = data;
        setCurrentState(context);
    }

    /**
     * The stored status can disagree with the avatar in use, so it is corrected before mapping.
     * Status USING with id 5 while the index is 3 becomes AVAILABLE, and AVAILABLE with id 3 and
     * index 3 becomes USING.
     */
    private void setCurrentState(Context context) {
        if (null != mAvatarInfo) {
            int currentAvatarId = AvatarImageUtil.getAvatarIndex();
            if (mAvatarInfo.status == AVATAR_STATUS.AVATAR_STATE_USING && currentAvatarId != this.mAvatarInfo.id) {
                mAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
            } else if (mAvatarInfo.status == AVATAR_STATUS.AVATAR_STATE_AVAILABLE && currentAvatarId == this.mAvatarInfo.id) {
                mAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_USING;
            }

            if (null != mAvatarInfo.status) {
                switch (mAvatarInfo.status) {
                    case AVATAR_STATE_UNDOWNLOAD:
                        mCurrentState = new UnDownloadState(mAvatarInfo);
                        break;
                    case AVATAR_STATE_DOWNLOADING:
                        mCurrentState = new DownloadingState(mAvatarInfo);
                        break;
                    case AVATAR_STATE_REDOWNLOAD:
                        mCurrentState = new ReDownloadState(mAvatarInfo);
                        break;
                    case AVATAR_STATE_AVAILABLE:
                        mCurrentState = new AvailableState(mAvatarInfo, context);
                        break;
                    case AVATAR_STATE_USING:
                        // A USING avatar gets UsingState only while the avatar switch is on; with
                        // it off, the entry is drawn and handled as available.
                        if (new DefaultPrefer().isAvatarSwitchOn()) {
                            mCurrentState = new UsingState(mAvatarInfo);
                        } else {
                            mCurrentState = new AvailableState(mAvatarInfo, context);
                        }
                        break;
                    case AVATAR_STATE_DELETABLE:
                        mCurrentState = new DeletableState(mAvatarInfo);
                        break;
                    case AVATAR_STATE_UPDATE:
                        mCurrentState = new UpdateState(mAvatarInfo);
                        break;
                    case AVATAR_STATE_UPDATING:
                        mCurrentState = new UpdatingState(mAvatarInfo);
                        break;
                    // Any other status value falls back to the undownloaded state.
                    default:
                        mCurrentState = new UnDownloadState(mAvatarInfo);
                        break;
                }
            }
        }
    }

    public void setViewState(AvatarViewHolder holder) {
        if (null != mCurrentState) {
            mCurrentState.setViewState(holder);
        }
    }

    public void handleButtonClick(AvatarDownloadTask.OnDownLoadListener listener) {
        if (null != mCurrentState) {
            mCurrentState.handleButtonClick(listener);
        }
    }

    public void handleStateChange(boolean status, Object result) {
        if (null != mCurrentState) {
            mCurrentState.handleChange(status, result);
        }
    }

    /**
     * Derives the status from local resources and does not touch mCurrentState. Two cases for an
     * avatar that is not current: voiceId 0 with isAvatarFileLack false makes canShowUpDate2 true,
     * so it becomes AVAILABLE and is saved. voiceId 7 with isAvatarFileLack false but
     * isVoiceNoPlacement false leaves both flags false, so unless the id is 2 or 8 it becomes
     * UPDATE.
     */
    public void setAvatarStatus() {
        if (mAvatarInfo != null) {
            boolean isAvatarFileLack = AvatarImageUtil.checkAvatarFiles(mAvatarInfo.id, mAvatarInfo.prefix, mAvatarInfo.type);
            //声音
            boolean isVoiceNoPlacement = !TextUtils.isEmpty(mAvatarInfo.voiceUrl) && AvatarImageUtil.hasVoiceFiles(mAvatarInfo.voiceId);
            boolean isVoiceSupport = mAvatarInfo.voiceId != 0;
            // The two flags need opposite isVoiceSupport values, so at most one holds, and both
            // also require isAvatarFileLack to be false.
            boolean canShowUpDate = (isVoiceSupport) && !isAvatarFileLack && isVoiceNoPlacement;
            boolean canShowUpDate2 = !isVoiceSupport && !isAvatarFileLack;
            // For the avatar in use, the status depends only on isAvatarFileLack, while saving
            // also accepts id 8 whatever the flags.
            if (mAvatarInfo.id == AvatarImageUtil.getAvatarIndex()) {
                if (!isAvatarFileLack) {
                    mAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_USING;
                } else {//形象在使用，但资源缺失：重置形象并标记为未下载
                    // The reset runs on another thread, so the status drops to UNDOWNLOAD without
                    // waiting for it.
                    resetAvatarAndSplite();
                    mAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                }

                // An entry whose strartDate is "ad_suit_avatar" is never saved by any branch of
                // this method.
                if ((canShowUpDate || canShowUpDate2 || mAvatarInfo.id == 8) && !"ad_suit_avatar".equals(mAvatarInfo.strartDate)) {
                    new AvatarDBManager().saveAvatar(mAvatarInfo);
                }
            } else {
                if (canShowUpDate || canShowUpDate2) {
                    mAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
                    if (!"ad_suit_avatar".equals(mAvatarInfo.strartDate)) {
                        new AvatarDBManager().saveAvatar(mAvatarInfo);
                    }
                } else {
                    if ((mAvatarInfo.id == 2 && !isAvatarFileLack) || mAvatarInfo.id == 8) { //id 为 2 且资源完整，或 id 为 8---可直接使用并保存到本地
                        mAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
                        if (!"ad_suit_avatar".equals(mAvatarInfo.strartDate)) {
                            new AvatarDBManager().saveAvatar(mAvatarInfo);
                        }
                    } else {
                        // Reaching here with a voiced avatar whose image check passed means
                        // isVoiceNoPlacement is false, and that case is offered as an update.
                        // Every other case counts as not downloaded.
                        if (isVoiceSupport && !isAvatarFileLack && !isVoiceNoPlacement) {
                            mAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UPDATE;
                        } else {
                            mAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                        }
                    }
                }
            }
        }
    }

    /**
     * 在 IO 线程中重置形象设置，可用时重新生成当前形象资源。
     */
    private void resetAvatarAndSplite() {
        // Queued on the IO pool with normal priority, so the caller returns before the prefs are
        // reset.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                MJLogger.logDebug("--avatar", "AvatarCheckThread start");
                AvatarImageUtil.resetAvatarPrefs();
                if (AvatarImageUtil.isAvatarAvailable()) {
                    // generateAvatar runs while holding AvatarImageUtil.lock, so it cannot overlap
                    // other blocks synchronized on that object.
                    synchronized (AvatarImageUtil.lock) {
                        AvatarImageUtil.generateAvatar(AvatarImageUtil.getCurrentConfigPath());
                    }
                }
                MJLogger.logDebug("--avatar", "AvatarCheckThread done");
            }
        }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
    }
}
