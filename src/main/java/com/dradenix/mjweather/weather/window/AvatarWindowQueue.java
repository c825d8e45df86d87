/*
 * Keeps one AvatarWindow per area, keyed by the area's cache key, and drives the weather
 * assistant's avatar and its pop-up windows. updateAdAvatarSuitInfo requests a suit ad and,
 * depending on stored preferences and the stored suit record, downloads and applies the suit
 * avatar, shows its windows, or restores the user's previous avatar through resetAvatar and
 * restoreLastAvatar. Each AvatarWindow cycles an index ring over weather windows. Its inner
 * AdWindowInfo mixes ad windows into that cycle, using showCount as the clock for when each ad is
 * due. The static currentAreaInfo links the instance request path to the static restore path,
 * which uses it to trigger a weather update.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.bus.Bus;
import com.dradenix.card.mainpage.MainPageCardManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.dynamic.DynamicLoadType;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.avatar.data.AvatarSuitAdInfo;
import com.dradenix.mjad.avatar.network.AdAvatarCardRequestCallback;
import com.dradenix.mjad.avatar.network.AdAvatarSuitRequestCallback;
import com.dradenix.mjad.common.db.AdSuitAvatrDBManager;
import com.dradenix.mjad.common.db.LastAvatrDBManager;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.assshop.control.AvatarStateControl;
import com.dradenix.mjweather.assshop.db.AvatarDBManager;
import com.dradenix.mjweather.assshop.event.AvatarDismisDialogEvent;
import com.dradenix.mjweather.assshop.event.AvatarSuitChangeEvent;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.mjweather.assshop.voice.modle.VoiceDataManager;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.mjweather.weather.event.ChangeAssistPropsAdvert;
import com.dradenix.mjweather.weather.event.ChangeAvatarEvent;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Avatar 对应的 AvatarWindow 管理队列
 */
public class AvatarWindowQueue {

    /**
     * Map key is areaInfo.getCacheKey(). Every lookup and insert goes through that key, so two
     * AreaInfo objects with the same cache key share one AvatarWindow.
     */
    private ConcurrentHashMap<Integer, AvatarWindow> windows = new ConcurrentHashMap<>();
    /**
     * Written on every updateAdAvatarSuitInfo call and read by the static restoreLastAvatar to
     * pick the area whose weather is refreshed after an avatar change. It is static, so the most
     * recent request wins for all instances.
     */
    private static AreaInfo currentAreaInfo;
    /**
     * Consecutive suit-download failures or cancels. startSuitDownload gives up once this exceeds
     * 5, so the seventh attempt after six failures returns at once. A successful download sets it
     * back to 0.
     */
    private int downloadFailCount = 0;

    protected AvatarWindowQueue() {
    }

    /**
     * Records the area, asks MainPageCardManager for its avatar ad listener, then sends an
     * asynchronous suit request. All decisions happen later in onResult, on whatever thread the
     * callback uses.
     */
    public void updateAdAvatarSuitInfo(final Context context, @Nullable final AreaInfo area, final ViewGroup container) {
        MJLogger.d("chao1","updateAdAvatarSuitInfo");
        currentAreaInfo = area;
        MainPageCardManager as_avatar_ad_listener = MainPageCardManager.INSTANCE;
        as_avatar_ad_listener.asAvatarADListener();
        AdAvatarSuitRequestCallback adAvatarSuitRequestCallback = new AdAvatarSuitRequestCallback(area, as_avatar_ad_listener) {
            @Override
            public void onResult(AvatarSuitAdInfo avatarSuitAdInfo, String sessionId) {
                super.onResult(avatarSuitAdInfo, sessionId);
                MJLogger.i("zdxprops", "    AvatarWindowQueue ---   sessionId == " + sessionId);
                // Ad cards for this area are cleared before the avatar switch is checked, so old
                // suit words and suitInfo are dropped even when the switch is off.
                clearAdWindows(area);

                DefaultPrefer defaultPrefer = new DefaultPrefer();

                if (!defaultPrefer.isAvatarSwitchOn()) {
                    return;
                }
                boolean isReplaceAvatarLast = defaultPrefer.isReplaceAvatarLast();
                // A force avatar id of -1 means none is set. applySuitAvatar stores the suit's id
                // here, which is how a repeat response for the same suit is recognised as already
                // applied.
                boolean isForceAvatar = defaultPrefer.getForceAvatarId() != -1;

                if (avatarSuitAdInfo != null && avatarSuitAdInfo.avatarInfo != null) {
                    // When the server reports the position as unavailable, resetAvatar(true)
                    // restores the saved previous avatar and clears the stored suit record.
                    if (AdCommonInterface.AdPositionStat.AD_UNAVAILABLE == avatarSuitAdInfo.pos_stat) {
                        resetAvatar(true);
                    } else {
                        // A suit counts as new when the stored record is missing or its avatar id
                        // differs from this one. See isDifferentSuit.
                        if (isDifferentSuit(avatarSuitAdInfo)) {
                            // The suit applies only if the user's current avatar index is in
                            // replaceIds. Otherwise the suit is stored with endDate "delete", the
                            // same marker resetAvatar writes, and is not downloaded.
                            if (avatarSuitAdInfo.replaceIds == null || !avatarSuitAdInfo.replaceIds.contains(AvatarImageUtil.getAvatarIndex())) {
                                avatarSuitAdInfo.avatarInfo.endDate = "delete";
                                AdSuitAvatrDBManager suitAvatrDBManager = new AdSuitAvatrDBManager(AppDelegate.getAppContext());
                                suitAvatrDBManager.save(0, avatarSuitAdInfo);
                                AvatarImageUtil.setDefaultFlag(false);
                                return;
                            }
                            // New suit and the current avatar may be replaced: download it, then
                            // apply and show it in the completion callback.
                            downloadSuit(context, avatarSuitAdInfo, container, area, sessionId);
                        } else if (isForceAvatar) {
                            showAvatarSuit(context, area, container, sessionId, avatarSuitAdInfo);
                        } else if (!isReplaceAvatarLast) {
                            downloadSuit(context, avatarSuitAdInfo, container, area, sessionId);
                        }
                    }
                } else {
                    // A null response or one without avatarInfo is treated like an unavailable
                    // position.
                    resetAvatar(true);
                }
            }

            @Override
            public void onError(ERROR_CODE errorCode) {
                super.onError(errorCode);
            }

            @Override
            public void onResponse(AdCommonInterface.AdResponse adResponse) {
                super.onResponse(adResponse);
            }

            @Override
            public void onFailure(ERROR_CODE errorCode, String throwable) {
                super.onFailure(errorCode, throwable);
            }
        };
        MojiAdRequest adRequest = new MojiAdRequest(context);
        adRequest.requestAvatarSuit(adAvatarSuitRequestCallback);
    }

    private void downloadSuit(final Context context, final AvatarSuitAdInfo suitInfo, final ViewGroup container, @Nullable final AreaInfo area, final String sessionId) {
        startSuitDownload(context, suitInfo, container, area, sessionId);
    }

    private void startSuitDownload(final Context context, final AvatarSuitAdInfo suitInfo, final ViewGroup container, @Nullable final AreaInfo area, final String sessionId) {
        // Stops retrying after more than five failures in a row, so a broken suit URL cannot start
        // downloads on every response. Only a successful download resets the counter.
        if (downloadFailCount > 5) {
            return;
        }
        // The state control is built on the suit's own avatarInfo. The listener below records the
        // download outcome back into that same avatarInfo.status.
        AvatarStateControl avatarStateControl = new AvatarStateControl(suitInfo.avatarInfo, context);
        avatarStateControl.setAvatarStatus();
        avatarStateControl.handleButtonClick(new AvatarDownloadTask.OnDownLoadListener() {
            @Override
            public void onCancel() {
                // A cancel counts as a failure toward the retry limit.
                suitInfo.avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                downloadFailCount++;
            }

            @Override
            public void onComplete(boolean success) {
                // On success the avatar is applied before showAvatarSuit, so the preferences,
                // events and the stored suit record are already written when the suit windows are
                // built.
                if (success) {
                    suitInfo.avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
                    applySuitAvatar(context, suitInfo, container);
                    showAvatarSuit(context, area, container, sessionId, suitInfo);
                    downloadFailCount = 0;
                } else {
                    suitInfo.avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                    downloadFailCount++;
                }
            }

            @Override
            public void onProgress(float percent) {

            }
        });
    }


    /**
     * Switches the app to the suit avatar. It saves the user's current avatar for a later restore,
     * writes the avatar preferences and voice settings, forces a weather update for all areas,
     * records the force avatar id, posts change events and stores the suit record with status
     * USING.
     */
    private void applySuitAvatar(Context context, AvatarSuitAdInfo suitInfo, ViewGroup container) {
        AvatarDBManager avatarDBManager = new AvatarDBManager();
        AvatarInfo currentAvatarInfo = avatarDBManager.getAvatarById(AvatarImageUtil.getAvatarIndex());
        // The current avatar is saved only if it is not itself an ad suit avatar, marked by
        // strartDate "ad_suit_avatar". Otherwise a second suit would overwrite the user's own
        // avatar as the one to restore.
        if (currentAvatarInfo != null && !"ad_suit_avatar".equals(currentAvatarInfo.strartDate)) {
            LastAvatrDBManager adSuitAvatrDBHelper = new LastAvatrDBManager(AppDelegate.getAppContext());
            adSuitAvatrDBHelper.save(currentAvatarInfo);
        }

        AvatarInfo avatarInfo = suitInfo.avatarInfo;
        DefaultPrefer defaultPrefer = new DefaultPrefer();
        defaultPrefer.setAvatarId(avatarInfo.id);
        defaultPrefer.setInt(DefaultPrefer.KeyConstant.AVATAR_TYPE, avatarInfo.type);
        defaultPrefer.setString(DefaultPrefer.KeyConstant.AVATAR_NAME, avatarInfo.prefix);
        // The show time is stored as start and end joined by a slash, for example "A/B" for
        // strartDate A and endDate B.
        defaultPrefer.setString(DefaultPrefer.KeyConstant.AVATAR_AD_SHOW_TIME, avatarInfo.strartDate + "/" + avatarInfo.endDate);

        new VoiceDataManager().saveVoiceSettings(avatarInfo.voiceId, avatarInfo.sex);
        // Every known area is marked for a forced update, so each area's next weather refresh
        // picks up the new avatar and voice.
        List<AreaInfo> allAreas = MJAreaManager.getAllAreas();
        if (allAreas != null) {
            for (AreaInfo alArea : allAreas) {
                WeatherProvider.getInstance().markForceUpdate(alArea);
            }
        }

        // Setting the force id here makes the next response for the same suit take the
        // showAvatarSuit branch in onResult instead of downloading again.
        defaultPrefer.setForceAvatarId(avatarInfo.id);

        EventManager.getInstance().onEvent(EVENT_TAG.VOICE_USE_CLICK, String.valueOf(avatarInfo.voiceId));

        // ChangeAvatarEvent is posted here and again after the props event below, so listeners see
        // one change before and one after the assistant props are updated.
        EventBus.getDefault().post(new ChangeAvatarEvent());
        EventBus.getDefault().post(new AvatarDismisDialogEvent());
        // Status is set to USING before the record is saved, so the stored suit reflects that it
        // is active.
        suitInfo.avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_USING;
        AdSuitAvatrDBManager suitAvatrDBManager = new AdSuitAvatrDBManager(AppDelegate.getAppContext());
        suitAvatrDBManager.save(0, suitInfo);

        AvatarImageUtil.setDefaultFlag(false);
        ChangeAssistPropsAdvert changeAssistPropsAdvert = new ChangeAssistPropsAdvert();
        // The props event is posted even when the suit has no avatarProperty. In that case it
        // carries no property.
        if (suitInfo != null && suitInfo.avatarProperty != null) {
            changeAssistPropsAdvert.setAvatarProperty(suitInfo.avatarProperty);
        }
        EventBus.getDefault().post(changeAssistPropsAdvert);

        EventBus.getDefault().post(new ChangeAvatarEvent());
        AvatarWindowManager.getInstance().showGuide();
    }

    /**
     * Returns true when there is no stored suit, the stored suit has no avatarInfo, or the ids
     * differ. Example: stored id 12 and new id 12 gives false, and stored 12 with new 15 gives
     * true.
     */
    private boolean isDifferentSuit(AvatarSuitAdInfo suitInfo) {
        AdSuitAvatrDBManager suitAvatrDBManager = new AdSuitAvatrDBManager(AppDelegate.getAppContext());
        AvatarSuitAdInfo suitAdInfo = suitAvatrDBManager.load();
        return suitAdInfo == null || suitAdInfo.avatarInfo == null || suitAdInfo.avatarInfo.id != suitInfo.avatarInfo.id;
    }

    /**
     * Has three cases. A saved previous avatar is written back and then cleared, so it is restored
     * only once. With no saved avatar and avatar index 2 nothing happens. Otherwise the avatar
     * preferences are reset and the avatar regenerated on an IO thread.
     */
    private static void restoreLastAvatar() {
        LastAvatrDBManager adSuitAvatrDBHelper = new LastAvatrDBManager(AppDelegate.getAppContext());
        AvatarInfo avatarInfo = adSuitAvatrDBHelper.load();
        if (avatarInfo != null) {
            DefaultPrefer defaultPrefer = new DefaultPrefer();
            defaultPrefer.setAvatarId(avatarInfo.id);
            defaultPrefer.setInt(DefaultPrefer.KeyConstant.AVATAR_TYPE, avatarInfo.type);
            defaultPrefer.setString(DefaultPrefer.KeyConstant.AVATAR_NAME, avatarInfo.prefix);
            defaultPrefer.setString(DefaultPrefer.KeyConstant.AVATAR_AD_SHOW_TIME, avatarInfo.strartDate + "/" + avatarInfo.endDate);

            new VoiceDataManager().saveVoiceSettings(avatarInfo.voiceId, avatarInfo.sex);
            List<AreaInfo> allAreas = MJAreaManager.getAllAreas();
            if (allAreas != null) {
                for (AreaInfo alArea : allAreas) {
                    WeatherProvider.getInstance().markForceUpdate(alArea);
                }
            }
            //立即触发更新
            WeatherUpdater weatherUpdater = new WeatherUpdater();
            weatherUpdater.updateWeather(currentAreaInfo, null);

            EventManager.getInstance().onEvent(EVENT_TAG.VOICE_USE_CLICK, String.valueOf(avatarInfo.voiceId));
            EventBus.getDefault().post(new ChangeAvatarEvent());
            EventBus.getDefault().post(new AvatarDismisDialogEvent());
            // The saved record is cleared after the restore, so a later reset without a new suit
            // takes the regenerate branch.
            adSuitAvatrDBHelper.clear();
        } else if (AvatarImageUtil.getAvatarIndex() == 2) {
            return;
        } else {
            // File generation runs on the IO pool. Only the final weather update is posted back to
            // the main looper.
            MJPools.execute(new Runnable() {
                @Override
                public void run() {
                    MJLogger.d("--avatar", "AvatarCheckThread start");
                    AvatarImageUtil.resetAvatarPrefs();
                    if (AvatarImageUtil.isAvatarAvailable()) {
                        // Generation holds AvatarImageUtil.lock, so it does not overlap other code
                        // that synchronises on the same lock.
                        synchronized (AvatarImageUtil.lock) {
                            AvatarImageUtil.generateAvatar(AvatarImageUtil.getCurrentConfigPath());
                        }
                    }
                    MJLogger.d("--avatar", "AvatarCheckThread done");
                    List<AreaInfo> allAreas = MJAreaManager.getAllAreas();
                    if (allAreas != null) {
                        for (AreaInfo alArea : allAreas) {
                            WeatherProvider.getInstance().markForceUpdate(alArea);
                        }
                    }

                    // The static field is checked here and read again inside the main-thread
                    // runnable, so the update uses its value at the time the runnable runs.
                    if (currentAreaInfo != null) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WeatherUpdater weatherUpdater = new WeatherUpdater();
                                weatherUpdater.updateWeather(currentAreaInfo, null);
                            }
                        });
                    }
                }
            }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
        }
    }

    /**
     * Nothing happens when no window is registered for the area. The area's position ads and
     * suitWindow are left alone. See clearAdCards.
     */
    private void clearAdWindows(@Nullable AreaInfo areaInfo) {
        AvatarWindow window = getWindow(areaInfo);
        if (window != null && window.windowInfo != null) {
            window.windowInfo.clearAdCards();
        }
    }


    /**
     * Requests the position ad cards only when a window exists for the area and the avatar switch
     * is on. The cards arrive later through updateAdWindows.
     */
    public void loadAvatarAdWindow(Context context, @Nullable AreaInfo areaInfo, ViewGroup container) {
        AvatarWindow window = getWindow(areaInfo);
        if (window != null && window.windowInfo != null && new DefaultPrefer().isAvatarSwitchOn()) {
            MJLogger.i("zdxcom33", "   形象请求广告123 ");
            window.windowInfo.loadAdWindowCards(context, container);
        }
    }

    /**
     * A null area is ignored. A second window for the same cache key replaces the first.
     */
    public void putWindow(@Nullable AreaInfo areaInfo, AvatarWindow window) {
    	if(areaInfo != null) {
			windows.put(areaInfo.getCacheKey(), window);
		}
    }

    /**
     * Each window's own index map is emptied before the queue is cleared.
     */
    public void clearWindows() {
        if (windows == null) return;
        for (Map.Entry<Integer, AvatarWindow> mapEntry : windows.entrySet()) {
            mapEntry.getValue().windowMap.clear();
        }
        windows.clear();
    }

    @Nullable
    public AvatarWindow getWindow(@Nullable AreaInfo areaInfo) {
        AvatarWindow avatarWindow = null;
        if(areaInfo != null) {
			avatarWindow = windows.get(areaInfo.getCacheKey());
		}
        return avatarWindow;
    }

    /**
     * Returns null when the area has no window, otherwise the window's next item in its rotation.
     * See nextWindow.
     */
    public IWindow getNextWindow(@Nullable AreaInfo areaInfo, boolean isNotForceTime) {
        AvatarWindow avatarWindow = null;
        if(areaInfo != null) {
			avatarWindow = windows.get(areaInfo.getCacheKey());
		}
        if (avatarWindow == null || avatarWindow.windowMap == null) {
            return null;
        }
        return avatarWindow.nextWindow(isNotForceTime);
    }

    /**
     * A new guide window is created and added to the container on every call. It is null when the
     * area has no window or the window holds no suitInfo.
     */
    public IWindow getGuideWindow(@Nullable AreaInfo areaInfo, boolean isNotForceTime) {
        if (windows == null) return null;
        AvatarWindow avatarWindow = null;
        if(areaInfo != null) {
			avatarWindow = windows.get(areaInfo.getCacheKey());
		}
        if (avatarWindow == null || avatarWindow.windowMap == null) {
            return null;
        }
        return avatarWindow.createGuideWindow();
    }

    /**
     * Replaces the area's suitWindow with one built from the given card, or clears it when the
     * card is null or unavailable.
     */
    public void updateAdCard(Context context, @Nullable AreaInfo areaInfo, ViewGroup container, AvatarCard avatarCard, String sessionId) {
        AvatarWindow window = getWindow(areaInfo);
        if (window != null && window.windowInfo != null) {
            window.windowInfo.updateSingleAdWindow(context, container, avatarCard, sessionId);
        }
    }

    /**
     * Each window restarts its cycle at its current index with showCount back at 0, which also
     * resets every ad's showCount-based timing.
     */
    public void refreshAllWindows() {
        if (windows == null) return;
        for (Map.Entry<Integer, AvatarWindow> mapEntry : windows.entrySet()) {
            mapEntry.getValue().resetToCurrent();
        }
    }

    /**
     * Undoes the suit avatar. A flag of -1 means there is nothing to reset. isChange true, used
     * when the server withdraws the suit, clears the stored suit record. isChange false, used from
     * the guide button, refreshes all areas, posts change events, marks the suit "delete" and
     * removes its files on a background thread.
     */
    public static void resetAvatar(boolean isChange) {

        if (AvatarImageUtil.getAvatarFlag() == -1) {
            MJLogger.i("zdxprops", "    AvatarWindowQueue ---   重置小墨妹 44444");
            return;
        }

        // An empty props event is posted first, so listeners drop the suit's assistant props
        // before the avatar is restored.
        EventBus.getDefault().post(new ChangeAssistPropsAdvert());
        AvatarImageUtil.setIntPref(-1);
        restoreLastAvatar();

        // The default flag is set to the inverse of isChange, so only the guide-button path
        // (false) sets it to true.
        AvatarImageUtil.setDefaultFlag(!isChange);
        if (!isChange) {
            List<AreaInfo> allAreas = MJAreaManager.getAllAreas();
            if (allAreas != null) {
                for (AreaInfo alArea : allAreas) {
                    WeatherProvider.getInstance().markForceUpdate(alArea);
                }
            }
            EventBus.getDefault().post(new ChangeAvatarEvent());
            EventBus.getDefault().post(new AvatarDismisDialogEvent());
            AdSuitAvatrDBManager adSuitAvatrDBHelper = new AdSuitAvatrDBManager(AppDelegate.getAppContext());
            final AvatarSuitAdInfo mAvatarSuitAdInfo = adSuitAvatrDBHelper.load();
            if (mAvatarSuitAdInfo != null && mAvatarSuitAdInfo.avatarInfo != null) {
                mAvatarSuitAdInfo.avatarInfo.endDate = "delete";
                // The folder path is built as rootPath + "avatar" + prefix. For example, prefix X
                // gives rootPath followed by "avatarX".
                final String avatarDir = AvatarImageUtil.rootPath + "avatar" + mAvatarSuitAdInfo.avatarInfo.prefix;
                (new Thread() {
                    public void run() {
                        deleteFolder(avatarDir);
                        // Voice files are removed only when no enabled avatar still uses that
                        // voice. See deleteVoiceFiles.
                        deleteVoiceFiles(mAvatarSuitAdInfo.avatarInfo.voiceId, mAvatarSuitAdInfo.avatarInfo.id);
                        super.run();
                    }
                }).start();
            }
            // The record is saved back with the "delete" marker rather than cleared, so onResult
            // can still compare the suit id through isDifferentSuit.
            adSuitAvatrDBHelper.save(0, mAvatarSuitAdInfo);
        } else {
            AdSuitAvatrDBManager adSuitAvatrDBHelper = new AdSuitAvatrDBManager(AppDelegate.getAppContext());
            adSuitAvatrDBHelper.clear();
        }
    }

    /**
     * Returns false when the voice is kept because an avatar with that voice id is still enabled.
     */
    private static boolean deleteVoiceFiles(int voiceId, int avatarId) {
        boolean delete = false;
        if (!AvatarImageUtil.isAvatarEnabled(voiceId, avatarId)) {
            VoicePathManger voicePathManger = new VoicePathManger();
            delete = FileTool.deleteDirectory(voicePathManger.getVoiceDir(voiceId));
        }
        return delete;
    }

    /**
     * Attaches the area to the suit and rebuilds the area window's ad state. The word cards are
     * rebuilt from the suit, suitWindow is cleared by the null card, and adWindowsByPosition is
     * emptied by the null list, so position ads reappear only after loadAdWindowCards.
     */
    private void showAvatarSuit(Context context, @Nullable AreaInfo areaInfo, ViewGroup container, String sessionId, AvatarSuitAdInfo suitInfo) {
        suitInfo.avatar.mAreaInfo = areaInfo;
        AvatarImageUtil.updateSuitAdInfo(areaInfo, suitInfo);
        AvatarWindow window = getWindow(areaInfo);
        if (window != null && window.windowInfo != null) {
            window.windowInfo.setSuitInfo(context, container, suitInfo, sessionId);
            window.windowInfo.updateSingleAdWindow(context, container, null, sessionId);
            window.windowInfo.updateAdWindows(context, container, null);
        }
        Bus.getInstance().post(new AvatarSuitChangeEvent());
    }

    // 先清空目录内容，再删除目录本身；目录删除失败时返回 false
    private static boolean deleteFolder(String folder) {
        // If an exception is thrown, it is logged and whatever result was reached so far is
        // returned.
        boolean result = false;
        try {
            boolean delete = FileTool.deleteDirectory(folder);
            result = delete;
            File file = new File(folder);

            if (!file.delete()) {
                MJLogger.w("DeletableState", "File delete failed");
                result = false;
            }
        } catch (Exception e) {
            MJLogger.e("DeletableState", "delFolder Exception " + e.getMessage());
        }

        return result;
    }

    /**
     * Rotation state for one area. windowMap holds the weather windows at indices 0 to MAX_INDEX.
     * currentIndex walks that ring and startIndex marks where the current cycle began. showCount
     * counts weather windows shown since the last reset and is the clock the ad windows use to
     * decide when they are due.
     */
    public static class AvatarWindow {

        /**
         * Ad window for the suit clothes card. It is written by updateSingleAdWindow and checked
         * before the position ads in both ad pickers.
         */
        public AdWindow suitWindow;

        /**
         * Position ads from the last card response, rebuilt from scratch by each updateAdWindows
         * call.
         */
        public Map<MojiAdPosition, AdWindow> adWindowsByPosition = new HashMap<>();

        /**
         * Word-card windows from the suit's card list. They are shown at the STAR_AVATAR slots,
         * indices 6 to 8.
         */
        public List<AdWindow> wordCardWindows = new ArrayList<>();

        public int currentIndex;

        public int startIndex;

        /**
         * Only weather windows returned from the ring increase this. Ad and star windows do not,
         * so an ad due at showCount N appears after N weather windows.
         */
        private long showCount = 0;

        private ConcurrentHashMap<Integer, IWindow> windowMap = new ConcurrentHashMap<>();

        private AvatarSuitAdInfo suitInfo;

        private String sessionId;
        private AdWindowInfo windowInfo;

        /**
         * True right after a reset. It stops the first nextWindow call from treating currentIndex
         * == startIndex as a finished cycle. It is cleared once the ring starts moving.
         */
        private boolean pendingStart = true;

        private ViewGroup container;



        /**
         * Each constant's index is its slot in windowMap, and its class decides which window type
         * getOrCreateWindow builds.
         */
        public enum WindowType {
            SHORT(0, BigWindow.class),
            ABNORMAL(1, BigWindow.class),
            COMFORT(2, LabelWindow.class),
            DRESS(3, DressWindow.class),
            MORNING(4, BigWindow.class),
            PERSONALITY(5, LabelWindow.class),
            STAR_AVATAR_1(6, BigWindow.class),
            STAR_AVATAR_2(7, BigWindow.class),
            STAR_AVATAR_3(8, BigWindow.class);

            private int mIndex;
            private final Class mClass;

            private WindowType(int index,Class clazz) {
                mIndex = index;
                mClass = clazz;
            }

            public int getIndex() {
                return mIndex;
            }
        }
        /**
         * The last ring slot, 8. Indices wrap from 8 back to 0.
         */
        private static final int MAX_INDEX = WindowType.STAR_AVATAR_3.getIndex() ;

        public AvatarWindow(ViewGroup containerView) {
            this.container = containerView;
            windowInfo = new AdWindowInfo();
        }



        /**
         * Counts attached windows from currentIndex up to, but not including, startIndex, wrapping
         * after MAX_INDEX. When check is true it skips MANUAL windows. Example: startIndex 0 and
         * currentIndex 3 visits 3 to 8. When currentIndex equals startIndex it visits all nine
         * slots. It ends only because startIndex is always within 0 to MAX_INDEX.
         */
        private int countShowableWindows(boolean check) {
            final int oldI = currentIndex;
            int count = 0;
            int i = oldI;
            do {
                IWindow window = windowMap.get(i++);
                if (i > MAX_INDEX) i = 0;
                if (window != null && (!check || window.getShowType() != IWindow.SHOW_TYPE.MANUAL) && window.isAttached()) {
                    count += 1;
                }
                if (i == startIndex) {
                    return count;
                }
            } while (true);
        }

        /**
         * Wraps 8 to 0.
         */
        private void advanceIndex() {
            if (++currentIndex > MAX_INDEX) currentIndex = 0;
        }

        /**
         * Restarts the cycle at STAR_AVATAR_1 (index 6) when word cards exist, so they come first,
         * or at SHORT (index 0) otherwise. resetToIndex also sets showCount to 0.
         */
        private void selectDefaultWindowType() {

            if(wordCardWindows!=null && wordCardWindows.size()>0){
                resetToWindowType(WindowType.STAR_AVATAR_1);
            }else{
                resetToWindowType(WindowType.SHORT);
            }
        }

        /**
         * Returns the next thing to show, or null. At the end of a cycle it offers an ad whose
         * queue limit has not been reached. Mid-cycle, a card ad whose start time equals showCount
         * wins. After that come the star word cards, then the next eligible weather window in the
         * ring. When the ring comes back to startIndex without finding one, it falls back to an ad
         * or restarts the cycle.
         */
        public IWindow nextWindow(boolean isNotForceTime) {
            IWindow weatherWindow = null;
            // Parsed as size == 0 OR (at start AND not pending). So an empty map, or a ring that
            // has gone full circle, ends the cycle here.
            if (windowMap.size() == 0 || isAtStartIndex() && !pendingStart) {
                IWindow adWindow = windowInfo.getAvailableAdWindow(isNotForceTime);
                if (adWindow != null) {
                    return adWindow;
                }
                // Nothing is left to show, so the cycle restarts and null tells the caller to stop
                // for now.
                selectDefaultWindowType();
                return null;
            }
            // A due card ad is offered only while weather windows remain in this cycle, so card
            // ads never show when the rotation has nothing else left.
            if (countShowableWindows(isNotForceTime) != 0) {
                IWindow cardWindow = windowInfo.getNextCardWindow(isNotForceTime);
                if (cardWindow != null) {
                    return cardWindow;
                }
            }
            // From here on, reaching startIndex again means the cycle is complete.
            pendingStart = false;
            do {
                // At indices 6 to 8 a word card takes the slot before any weather window stored at
                // the same index.
                IWindow starWindow = windowInfo.getStarAvatarWindow(currentIndex);
                if (starWindow != null) {
                    advanceIndex();
                    return starWindow;
                }
                IWindow window = windowMap.get(currentIndex);
                advanceIndex();
                // When isNotForceTime is true, MANUAL windows are skipped. Detached windows are
                // always skipped.
                if (window != null && (!isNotForceTime || window.getShowType() != IWindow.SHOW_TYPE.MANUAL) && window.isAttached()) {
                    weatherWindow = window;
                    break;
                }
                // Keeps scanning until the ring has come back to startIndex.
                if (!isAtStartIndex()) {
                    continue;
                }
                // A full circle found no weather window, so an ad is offered before the cycle
                // restarts.
                IWindow adWindow = windowInfo.getAvailableAdWindow(isNotForceTime);
                if (adWindow != null) {
                    return adWindow;
                }
                selectDefaultWindowType();
                break;
            } while (true);


            // Only weather windows advance the ad clock. A null result after a reset leaves
            // showCount at 0.
            if (weatherWindow != null) {
                showCount++;
            }

            // Flushes statistics for codes 203, 204 and 205, the codes this class pairs with the
            // three assistant card positions. It runs only when a session id is set, on a pool
            // thread so the caller is not blocked.
            if (!TextUtils.isEmpty(this.sessionId)) {
                MJPools.executeDefault(new Runnable() {
                    @Override
                    public void run() {

                        AdStatistics.getInstance().flushPositionAsync(203);

                        AdStatistics.getInstance().flushPositionAsync(204);

                        AdStatistics.getInstance().flushPositionAsync(205);
                    }
                });
            }
            return weatherWindow;
        }

        public boolean isAtStartIndex() {
            return currentIndex == startIndex;
        }

        /**
         * Starts a new cycle at index. pendingStart and showCount reset with it, so all ad timing
         * restarts from 0.
         */
        public void resetToIndex(int index) {
            currentIndex = index;
            startIndex = index;
            pendingStart = true;
            showCount = 0;
        }

        public void resetToWindowType(WindowType windowType) {
            resetToIndex(windowType.mIndex);
        }

        /**
         * Starts a new cycle where the ring currently stands.
         */
        public void resetToCurrent() {
            resetToIndex(currentIndex);
        }

        public void setContainer(ViewGroup container) {
            this.container = container;
        }


        /**
         * 生成形象替换引导弹窗
         */
        public IWindow createGuideWindow() {
            // Without suitInfo there is nothing to guide to, so null is returned. The window is
            // built from the suit's boot and button texts and added to the container.
            if(suitInfo==null) return null;
            BigWindow bigWindow = new GuideWindow(MJApplication.sContext, this.container);
            bigWindow.setIconResource(0);
            bigWindow.setTitle(null);
            bigWindow.setContent(suitInfo.global_boot_text);
            bigWindow.setButtonText(true, suitInfo.global_button_text);

            WindowClickListener clickTranslateWindow = new WindowClickListener(null) {
                @Override
                public void handleClick(final View v) {
                    super.handleClick(v);
                    EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_WEATHER_AVATAR_REPLACE_GUIDE_WINDOW_CLICK, String.valueOf(AvatarImageUtil.getAvatarFlag()));
                    MJLogger.i("zdxprops", "    AvatarWindowQueue ---   重置小墨妹3333");
                    // The button reverts to the user's own avatar and deletes the suit's files
                    // through resetAvatar(false), then releases the avatar window manager.
                    resetAvatar(false);
                    AvatarWindowManager.getInstance().release();
                }
            };
            bigWindow.setButtonClickListener(clickTranslateWindow);
            bigWindow.addToParent(this.container);
            return bigWindow;
        }


        /**
         * Creates a slot's window lazily, once per index. Only BigWindow receives the parent. Any
         * class other than BigWindow or DressWindow falls through to LabelWindow.
         */
        public IWindow getOrCreateWindow(AvatarWindow.WindowType windowType, ViewGroup parent) {
            if (windowMap.get(windowType.mIndex) == null) {
                // 这里创建不同类型window
                if (windowType.mClass == BigWindow.class) {
                    windowMap.put(windowType.mIndex, new BigWindow(MJApplication.sContext, parent));
                } else if (windowType.mClass == DressWindow.class) {
                    windowMap.put(windowType.mIndex, new DressWindow(MJApplication.sContext));
                } else {
                    windowMap.put(windowType.mIndex, new LabelWindow(MJApplication.sContext));
                }
            }
            return windowMap.get(windowType.mIndex);
        }

        /**
         * Inner class that reads and writes the enclosing AvatarWindow's suitWindow,
         * adWindowsByPosition, wordCardWindows, suitInfo, showCount, sessionId and container.
         */
        public class AdWindowInfo {

            /**
             * Rebuilds the position ads from a card response. Among cards marked isEject whose
             * interval has passed since their last pop-up, it picks the one with the lowest
             * position value. It records that time and starts avatar playback, unless playback is
             * already running or the device is low-end.
             */
            private synchronized void updateAdWindows(Context context, ViewGroup container, List<AvatarCard> avatarCards) {
                //更新成功之后，先清空数据，再重新添加
                adWindowsByPosition.clear();
                // Because the map was cleared first, a null or empty list leaves no position ads
                // at all.
                if (avatarCards == null || avatarCards.isEmpty()){
                    return;
                }
                MojiAdPreference mojiAdPreference = new MojiAdPreference();
                AvatarCard needShowCard = null;
                for (AvatarCard avatarCard : avatarCards) {
                    MJLogger.d("tonglei", "onSuccess AdWindow: " + avatarCard);
                    if (avatarCard == null||avatarCard.adPositionStat == MojiAdPositionStat.AD_UNAVAILABLE) {
                        continue;
                    }
                    AdWindow adWindow = createAdWindow(context, container, avatarCard);
                    // A null from createAdWindow is stored too. The pick methods treat a null
                    // window as not showable.
                    adWindowsByPosition.put(avatarCard.position, adWindow);
                    if (avatarCard.isEject && avatarCard.position != null &&
                            System.currentTimeMillis() - mojiAdPreference.getAvatarCardAdShowTime(avatarCard.position.name()) > (avatarCard.intervalTime * 60L * 1000L)) {
                        if (needShowCard != null && needShowCard.position != null && avatarCard.position != null) {
                            // The lower position value wins. Example: cards with values 3 and 1
                            // select the one with value 1.
                            if (needShowCard.position.value > avatarCard.position.value) {
                                needShowCard = avatarCard;
                            }
                        } else if (needShowCard == null && avatarCard.position != null) {
                            needShowCard = avatarCard;
                        }
                    }
                }
				//所有广告都拉取完成后再统一处理弹窗
                if (needShowCard != null && needShowCard.position != null && !AvatarWindowManager.getInstance().isPlaying()) {
                    MJLogger.d("sea", "sea--AvatarWindowQueue--card-position:" + needShowCard.position.name());
                    // 弹窗逻辑
                    mojiAdPreference.setAvatarCardAdShowTime(needShowCard.position.name(), System.currentTimeMillis());

                    if (!DeviceTool.isLowEndDevice()) {
                        AvatarWindowManager.getInstance().playAvatar(true);
                    }
                }
            }

            /**
             * Returns null for any null argument. Styles 5 and 6 also need the FFmpeg and IJK
             * player libraries. On x86 they are never built, and if the libraries are not ready
             * their download is started and null returned, so a later refresh can build the
             * window. Styles 4 to 6 have their own subclasses and every other style uses AdWindow.
             */
            private AdWindow createAdWindow(Context context, ViewGroup container, AvatarCard avatarCard) {
                if (context == null || container == null || avatarCard == null) {
                    return null;
                }
				if ((avatarCard.adStyle == 5 || avatarCard.adStyle == 6)) {
                    if (AdUtil.isX86Device()) {
                        return null;
                    }
                    DynamicLoadType[] dynamicLoadTypes = new DynamicLoadType[3];
                    dynamicLoadTypes[0] = DynamicLoadType.FFMPEG;
                    dynamicLoadTypes[1] = DynamicLoadType.IJKPLAYER;
                    dynamicLoadTypes[2] = DynamicLoadType.IJKSDL;
                    if (!DynamicLoadManager.areAllReady(dynamicLoadTypes)) {
                        DynamicLoadManager.startDownloads(context, dynamicLoadTypes);
                        return null;
                    }
                }
                MJLogger.i("zdxnative","  getAdWindow ------------------------  "+avatarCard.adStyle);
                AdWindow adWindow = null;
                if (avatarCard.adStyle == 4) {
                    adWindow = new AdWindowFour(context, container, avatarCard);
                } else if (avatarCard.adStyle == 5) {
                    adWindow = new AdWindowFive(context, container, avatarCard);
                } else if (avatarCard.adStyle == 6) {
                    adWindow = new AdWindowSix(context, container, avatarCard);
                } else {
                    adWindow = new AdWindow(context, container, avatarCard);
                }
                return adWindow;
            }




            /**
             * Sets or clears suitWindow from a single card. needShowCard starts null, so the
             * comparison reduces to taking this card when it is marked isEject and its interval
             * has passed. Unlike updateAdWindows, this path starts playback without a low-end
             * device check.
             */
            public synchronized void updateSingleAdWindow(final Context context, final ViewGroup container, final AvatarCard avatarCard, String sessionId) {
                MojiAdPreference mojiAdPreference = new MojiAdPreference();
                MJLogger.d("zdxcom", "onSuccess AdWindow: " + avatarCard);
                AvatarCard needShowCard = null;
                if (avatarCard == null||avatarCard.adPositionStat == MojiAdPositionStat.AD_UNAVAILABLE) {
                    suitWindow = null;
                } else {
                    suitWindow = createAdWindow(context, container, avatarCard);
                    if (avatarCard.isEject && avatarCard.position != null && System.currentTimeMillis() - mojiAdPreference.getAvatarCardAdShowTime(avatarCard.position.name()) > (avatarCard.intervalTime * 60L * 1000L)) {
                        if (needShowCard != null && needShowCard.position != null && avatarCard.position != null) {
                            if (needShowCard.position.value > avatarCard.position.value) {
                                needShowCard = avatarCard;
                            }
                        } else if (needShowCard == null && avatarCard.position != null) {
                            needShowCard = avatarCard;
                        }
                    }
                }

                if (needShowCard != null && needShowCard.position != null && !AvatarWindowManager.getInstance().isPlaying()) {
                    // 弹窗逻辑
                    mojiAdPreference.setAvatarCardAdShowTime(needShowCard.position.name(), System.currentTimeMillis());

                    AvatarWindowManager.getInstance().playAvatar(true);
                }
            }

            /**
             * Checks the suit window, then card positions one, two and three, and returns the
             * first whose queue limit is still above showCount. Each hit is reported with code
             * 211, 203, 204 or 205. Each non-null window passed over has its queue times
             * re-initialised and its queued flag cleared.
             */
            public IWindow getAvailableAdWindow(boolean isNotForceTime) {
                AdWindow adWindow = suitWindow;
                AdWindow canShowAdWindow = pickAutoWindow(isNotForceTime, adWindow);
                if (canShowAdWindow != null) {
                    AdStatistics.getInstance().setShownAndSent(sessionId, 211);
                    return canShowAdWindow;
                }
                if (adWindow != null) {
                    adWindow.initQueueTimes();
                    adWindow.setQueued(false);
                }
                adWindow = adWindowsByPosition.get(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE);
                canShowAdWindow = pickAutoWindow(isNotForceTime, adWindow);
                if (canShowAdWindow != null) {
                    AdStatistics.getInstance().setShownAndSent(sessionId, 203);
                    return canShowAdWindow;
                }
                if (adWindow != null) {
                    adWindow.initQueueTimes();
                    adWindow.setQueued(false);
                }
                adWindow = adWindowsByPosition.get(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_TWO);
                canShowAdWindow = pickAutoWindow(isNotForceTime, adWindow);
                if (canShowAdWindow != null) {
                    AdStatistics.getInstance().setShownAndSent(sessionId, 204);
                    return canShowAdWindow;
                }
                if (adWindow != null) {
                    adWindow.initQueueTimes();
                    adWindow.setQueued(false);
                }
                adWindow = adWindowsByPosition.get(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_THREE);
                canShowAdWindow = pickAutoWindow(isNotForceTime, adWindow);
                if (canShowAdWindow != null) {
                    AdStatistics.getInstance().setShownAndSent(sessionId, 205);
                    return canShowAdWindow;
                }
                if (adWindow != null) {
                    adWindow.initQueueTimes();
                    adWindow.setQueued(false);
                }
                return null;
            }


            /**
             * When isNotForceTime is true, the window must be AUTO and its pop queue limit must
             * exceed showCount. Otherwise only the manual queue limit is compared. Both cases need
             * the window within its end time and a non-null view. Example: limit 3 accepts
             * showCount 2 and rejects 3.
             */
            private AdWindow pickAutoWindow(boolean isNotForceTime, AdWindow adWindow) {
                if(isNotForceTime){
                    if (adWindow != null && adWindow.getShowType() == IWindow.SHOW_TYPE.AUTO && adWindow.getPopQueueLimit() > showCount && adWindow.isWithinEndTime() && adWindow.getView() != null) {
                        adWindow.setQueued(true);
                        attachWindowView(adWindow);
                        return adWindow;
                    }
                }else if(adWindow!=null && adWindow.getManualQueueLimit()>showCount && adWindow.isWithinEndTime() && adWindow.getView() != null){
                    adWindow.setQueued(true);
                    attachWindowView(adWindow);
                    return adWindow;
                }
                return null;
            }

            /**
             * Same order as getAvailableAdWindow but uses exact start-time matching. When no
             * position ads exist, only the suit window is checked.
             */
            public IWindow getNextCardWindow(boolean isNotForceTime) {

                MJLogger.i("zdxcom2", "   next    ------ "+isNotForceTime);
                AdWindow adWindow = suitWindow;
                AdWindow canShowAdWindow = null;
                if(adWindow != null){
                    canShowAdWindow = pickNextWindow(isNotForceTime,adWindow,MojiAdPosition.POS_AVATAR_SUIT_CLOTHES_CARD);
                    if (canShowAdWindow != null) {
                        AdStatistics.getInstance().setShownAndSent(sessionId, 211);
                        MJLogger.i("zdxcom2", " next cloth   cloth  ");
                        return canShowAdWindow;
                    }

                }
                if (adWindowsByPosition == null || adWindowsByPosition.isEmpty()){
                    return null;
                }
                canShowAdWindow = pickNextWindow(isNotForceTime,adWindowsByPosition.get(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE),MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE);
                if (canShowAdWindow != null) {
                    AdStatistics.getInstance().setShownAndSent(sessionId, 203);
                    MJLogger.i("zdxcom2", "  next one one ");
                    return canShowAdWindow;
                }


                canShowAdWindow = pickNextWindow(isNotForceTime,adWindowsByPosition.get(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_TWO),MojiAdPosition.POS_DRESS_ASSISTANT_CARD_TWO);
                if (canShowAdWindow != null) {
                    AdStatistics.getInstance().setShownAndSent(sessionId, 204);
                    MJLogger.i("zdxcom2", "  next two two ");
                    return canShowAdWindow;
                }

                canShowAdWindow = pickNextWindow(isNotForceTime,adWindowsByPosition.get(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_THREE),MojiAdPosition.POS_DRESS_ASSISTANT_CARD_THREE);
                if (canShowAdWindow != null) {
                    AdStatistics.getInstance().setShownAndSent(sessionId, 205);
                    MJLogger.i("zdxcom2", "   next three  three");
                    return canShowAdWindow;
                }
                return null;
            }



            /**
             * A window is due when startTime - 1 == showCount, so start time 3 shows once
             * showCount is 2. On a match the start time moves ahead by the queue start, so 3 with
             * queue start 4 next fires at showCount 6, or it becomes -1, which never matches
             * again. At showCount 0 an automatic window also needs its interval to have passed
             * since its first recorded show. Otherwise it returns null after the start time has
             * already moved.
             */
            private AdWindow pickNextWindow(boolean isNotForceTime,AdWindow adWindow,MojiAdPosition poition) {
                boolean valid = true;
                if(isNotForceTime){
                    if (adWindow == null || adWindow.getShowType() != IWindow.SHOW_TYPE.AUTO || adWindow.getPopStartTime() - 1 != showCount || adWindow.getView() == null) {
                        valid = false;
                    }else{
                        if (adWindow.getPopQueueStart() > 0){
                            adWindow.setPopStartTime(adWindow.getPopStartTime() + adWindow.getPopQueueStart());
                        }else {
                            adWindow.setPopStartTime(-1);
                        }
                        MJLogger.d("sea","sea--AvatarWindowQueue--getNextShowAdWindow-showCount:"+showCount);
                        if(showCount==0){
                            MojiAdPreference mojiAdPreference = new MojiAdPreference();
                            if(System.currentTimeMillis()-mojiAdPreference.getAvatarCardAdFirstShowTime(poition.name())>adWindow.getIntervalMillis()){
                                MJLogger.d("sea","sea--AvatarWindowQueue--getNextShowAdWindow-showCount0--position:"+poition.name());
                                //第一次弹窗给他设置一个初始值
                                mojiAdPreference.setAvatarCardAdFirstShowTime(poition.name(),System.currentTimeMillis());
                            }else{
                                MJLogger.i("zdxcom2", "  get next nulllll1111 ");
                                return null;
                            }
                        }
                    }

                }else{
                    if (adWindow == null || adWindow.getManualStartTime() - 1 != showCount || adWindow.getView() == null){
                        valid = false;
                    }else{
                        if (adWindow.getManualQueueStart() > 0) {
                            adWindow.setManualStartTime(adWindow.getManualStartTime() + adWindow.getManualQueueStart());
                        } else {
                            adWindow.setManualStartTime(-1);
                        }
                    }

                }
                if(valid){
                    attachWindowView(adWindow);
                    return adWindow;
                }else{
                    MJLogger.i("zdxcom2", "  getnext null 222222 ");
                    return null;
                }
            }

            /**
             * Moves the ad view into this AvatarWindow's container. It is added when it has no
             * parent, taken from another parent first, and left alone when already there.
             */
            private void attachWindowView(AdWindow adWindow) {
                if (adWindow.getView() == null) return;
                ViewGroup parent = (ViewGroup) adWindow.getView().getParent();
                if (parent == null) {
                    container.addView(adWindow.getView());
                } else if (parent != container) {
                    parent.removeView(adWindow.getView());
                    container.addView(adWindow.getView());
                }
            }

            /**
             * Only the word cards and suitInfo are dropped. adWindowsByPosition and suitWindow
             * keep their windows.
             */
            public void clearAdCards() {

                if (wordCardWindows != null) {
                    wordCardWindows.clear();
                }
                suitInfo = null;
            }


            /**
             * Rebuilds the word-card list from cards that are available and have non-empty words.
             * Cards whose window could not be built are skipped. The cycle is reset to its default
             * start only when the suit has a non-empty card list. The session id is stored on the
             * enclosing window for the statistics calls.
             */
            public void setSuitInfo(Context context, ViewGroup container, AvatarSuitAdInfo avatarSuitAdInfo, String sessionId) {
                suitInfo = avatarSuitAdInfo;
                wordCardWindows.clear();
                if (avatarSuitAdInfo != null && avatarSuitAdInfo.mAvatarCardList != null && !avatarSuitAdInfo.mAvatarCardList.isEmpty()) {
                    for (int i = 0; i < avatarSuitAdInfo.mAvatarCardList.size(); i++) {
                        if (avatarSuitAdInfo.mAvatarCardList.get(i) != null&&
                                avatarSuitAdInfo.mAvatarCardList.get(i).adPositionStat != MojiAdPositionStat.AD_UNAVAILABLE
                                &&!TextUtils.isEmpty(avatarSuitAdInfo.mAvatarCardList.get(i).wordsContent)) {
                            AdWindow adWindow = createAdWindow(context, container, avatarSuitAdInfo.mAvatarCardList.get(i));
                            if (adWindow != null) {
                                wordCardWindows.add(adWindow);
                            }
                        }
                    }
                    selectDefaultWindowType();
                }
                AvatarWindow.this.sessionId = sessionId;
            }

            /**
             * Maps ring indices 6, 7 and 8 to word cards 0, 1 and 2. Example: index 7 returns the
             * second card when at least two exist, otherwise null. Every other index returns null.
             */
            private IWindow getStarAvatarWindow(int currWindowIndex) {
                if((currWindowIndex == WindowType.STAR_AVATAR_1.getIndex()) || (currWindowIndex == WindowType.STAR_AVATAR_2.getIndex()) || (currWindowIndex == WindowType.STAR_AVATAR_3.getIndex())){
                    if(wordCardWindows==null || wordCardWindows.size()<=0) return null;
                    int i = currWindowIndex - WindowType.STAR_AVATAR_1.getIndex() ;
                    if (i < wordCardWindows.size()) {
                        AdWindow adWindow = wordCardWindows.get(i);
                        attachWindowView(adWindow);
                        return adWindow;
                    }
                }
                return null;
            }

            /**
             * Sends the card request. The response rebuilds the position ads through
             * updateAdWindows.
             */
            public synchronized void loadAdWindowCards(final Context context, final ViewGroup container) {
                MJLogger.d("zdxsea", "sea updateAdWindowInfo");
                AdAvatarCardRequestCallback callback = new AdAvatarCardRequestCallback() {
                    @Override
                    public void onFailure(ERROR_CODE throwable, String throwable1) {
                        MJLogger.d("AvatarWindowQueue", "ERROR_CODE:" );

                    }

                    @Override
                    public void onResult(List<AvatarCard> avatarCards,String sessionId) {
                        updateAdWindows(context,container,avatarCards);
                    }
                };
                MojiAdRequest adRequest = new MojiAdRequest(context);
                adRequest.requestAvatarCard(callback);
                // The session id is taken from the callback's requestKey right after sending, not
                // from the sessionId passed to onResult.
                sessionId = callback.requestKey;
            }
        }
    }

}
