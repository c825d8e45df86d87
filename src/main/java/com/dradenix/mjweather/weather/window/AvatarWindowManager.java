/*
 * Singleton, on the main thread, that tracks which avatar window is open and works the city window
 * rings held by AvatarWindowQueue. Loading or preparing a city gets or makes its ring, points it
 * at the given container and fills its three big word windows from the cached weather. Playing
 * asks the queue for the next window or the guide window and shows it. Only one window is open at
 * a time: show hides the previous one, and a window with a positive show time is closed by
 * autoClose on the main handler. The state listener hears true on each show and false on each
 * release that closed a window.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.card.mainpage.listener.AvatarWindowStateListener;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plays the avatar's windows: one window at a time from the city's window ring (AvatarWindowQueue)
 * in that city's window container. A window with a show time closes itself when it runs out; the
 * card manager hears when a window shows or closes.
 */
public class AvatarWindowManager extends AvatarWindowQueue {

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile AvatarWindowManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so removeCallbacks cancels exactly the pending auto close before a new
     * show or a release.
     */
    private final Runnable autoClose = new Runnable() {
        @Override
        public void run() {
            release();
        }
    };

    @Nullable
    private IWindow currentWindow;
    /**
     * Set by prepareAvatarData, even to null; while it is null, playAvatar and showGuide use
     * MJAreaManager's current area.
     */
    @Nullable
    private AreaInfo currentArea;
    @Nullable
    private ViewGroup currentContainer;
    @Nullable
    private AvatarWindowStateListener stateListener;

    private AvatarWindowManager() {
    }

    public static AvatarWindowManager getInstance() {
        if (instance == null) {
            synchronized (AvatarWindowManager.class) {
                if (instance == null) {
                    instance = new AvatarWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * The ring's big windows that carry the avatar's words of the weather, in the ring's order.
     */
    private static final AvatarWindow.WindowType[] WORD_WINDOWS = {
            AvatarWindow.WindowType.SHORT, AvatarWindow.WindowType.ABNORMAL, AvatarWindow.WindowType.MORNING};

    /**
     * Makes sure the city has its window ring over the given container, with the avatar's words of
     * the city's weather in its big windows, and asks for its ad windows.
     */
    public void loadWindows(Context context, @Nullable AreaInfo areaInfo, ViewGroup container) {
        if (areaInfo == null || container == null) {
            return;
        }
        // An existing ring is kept rather than rebuilt; only its container changes.
        AvatarWindow window = getWindow(areaInfo);
        if (window == null) {
            window = new AvatarWindow(container);
            putWindow(areaInfo, window);
        } else {
            window.setContainer(container);
        }
        putWords(window, WeatherProvider.getInstance().getWeather(areaInfo), container);
        loadAvatarAdWindow(context, areaInfo, container);
    }

    /**
     * Each of the avatar's words (Detail.Avatar.Word of the weather answer), in their order, is the
     * content of the next word window, which is put on the container.
     */
    private void putWords(AvatarWindow window, @Nullable Weather weather, ViewGroup container) {
        if (weather == null || weather.mDetail == null || weather.mDetail.mAvatar == null) {
            return;
        }
        // Sorted on a copy, so the weather's own list keeps its order. Example: words with mOrder
        // 3, 1 and 2 fill SHORT, ABNORMAL and MORNING with orders 1, 2 and 3. A fourth word is
        // dropped, and with only one word just SHORT is set.
        List<Avatar.Word> words = new ArrayList<>(weather.mDetail.mAvatar.mWord);
        Collections.sort(words, new Comparator<Avatar.Word>() {
            @Override
            public int compare(Avatar.Word a, Avatar.Word b) {
                return a.mOrder - b.mOrder;
            }
        });
        for (int i = 0; i < words.size() && i < WORD_WINDOWS.length; i++) {
            // getOrCreateWindow must return a BigWindow for these three types, or the cast throws.
            BigWindow bigWindow = (BigWindow) window.getOrCreateWindow(WORD_WINDOWS[i], container);
            bigWindow.setData(new WordData(words.get(i)));
            bigWindow.setIconResource(0);
            bigWindow.setTitle(null);
            bigWindow.setContent(null);
            bigWindow.addToParent(container);
        }
    }

    /**
     * Starts the city's ring again from where it stands, over the given container.
     */
    public void refreshWindows(Context context, @Nullable AreaInfo areaInfo, ViewGroup container) {
        AvatarWindow window = getWindow(areaInfo);
        if (window != null) {
            window.setContainer(container);
            // A city whose ring was never loaded is left as it is.
            window.resetToCurrent();
        }
    }

    /**
     * The city shown now: its windows are the ones played from here on.
     */
    public void prepareAvatarData(Context context, @Nullable AreaInfo areaInfo, ViewGroup container) {
        // Set before loading, so playback follows this city even when loadWindows returns early on
        // a null area or container.
        currentArea = areaInfo;
        currentContainer = container;
        loadWindows(context, areaInfo, container);
    }

    /**
     * An ad card that asks to be shown: it joins the city's windows and plays at once.
     */
    public void showAvatar(Context context, @Nullable AreaInfo areaInfo, ViewGroup container, AvatarCard card,
                           String type, boolean autoClose) {
        // Prepare runs first, so the ring exists before the ad card joins it. The autoClose flag
        // is passed on as isNotForceTime; closing still depends only on the window's show time.
        prepareAvatarData(context, areaInfo, container);
        updateAdCard(context, areaInfo, container, card, type);
        playAvatar(autoClose);
    }

    /**
     * Shows the next window of the current city; with isNotForceTime, windows that only show on a
     * tap are skipped.
     */
    public void playAvatar(boolean isNotForceTime) {
        AreaInfo area = currentArea != null ? currentArea : MJAreaManager.getCurrentArea();
        IWindow next = getNextWindow(area, isNotForceTime);
        // With no next window, whatever window is open stays open.
        if (next != null) {
            show(next);
        }
    }

    /**
     * A tap on the avatar: closes the open window, or plays the next one when none is open.
     */
    public void replayAvatar() {
        if (isPlaying()) {
            release();
        } else {
            playAvatar(false);
        }
    }

    public void showGuide() {
        AreaInfo area = currentArea != null ? currentArea : MJAreaManager.getCurrentArea();
        IWindow guide = getGuideWindow(area, false);
        if (guide != null) {
            show(guide);
        }
    }

    public boolean isPlaying() {
        // All four conditions must hold: a window hidden by other means counts as not playing even
        // while it is still currentWindow.
        return currentWindow != null && currentWindow.isAttached()
                && currentWindow.getView() != null && currentWindow.getView().getVisibility() == View.VISIBLE;
    }

    public void stopPlay() {
        // Unlike release, this keeps currentWindow and tells the listener nothing.
        handler.removeCallbacks(autoClose);
        if (currentWindow != null) {
            currentWindow.stop();
        }
    }

    /**
     * Closes the open window.
     */
    public void release() {
        handler.removeCallbacks(autoClose);
        IWindow window = currentWindow;
        // Cleared before hide, so anything reached from hide already sees no open window; the
        // listener hears false only when a window was open.
        currentWindow = null;
        if (window != null) {
            window.hide();
            notifyState(false);
        }
    }

    public void setStateListener(@Nullable AvatarWindowStateListener listener) {
        this.stateListener = listener;
    }

    private void show(IWindow window) {
        // The previous window is hidden without a false notification; showing the same window
        // again only restarts its timer.
        if (currentWindow != null && currentWindow != window) {
            currentWindow.hide();
        }
        handler.removeCallbacks(autoClose);
        currentWindow = window;
        if (currentContainer != null) {
            currentContainer.setVisibility(View.VISIBLE);
        }
        window.showWithState(false, false);
        notifyState(true);
        if (window.getShowTime() > 0) {
            // Show time is in milliseconds: 5000 closes the window five seconds later through
            // release, while zero or less leaves it open until release or a tap.
            handler.postDelayed(autoClose, window.getShowTime());
        }
    }

    private void notifyState(boolean visible) {
        if (stateListener != null) {
            // Reports currentArea, which is null when playback used the fallback area.
            stateListener.onAvatarWindowStateChanged(currentArea, visible);
        }
    }
}
