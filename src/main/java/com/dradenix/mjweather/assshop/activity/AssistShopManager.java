/*
 * A singleton that sends one avatar-assistant detail request and fans the single answer out to
 * three optional listeners: banners to the banner listener, avatars to the Mo listener and
 * recommendAvatars to the Star listener. Each listener kind has one slot, so a later setter
 * replaces the earlier one. Only listeners registered when the callback runs are told, so one set
 * afterward hears nothing until loadAssistDetail runs again. clearListeners empties all three
 * slots at once.
 */
package com.dradenix.mjweather.assshop.activity;

import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.avatar.data.AssistBanner;
import com.dradenix.mjad.avatar.data.AvatarAssistInfo;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.avatar.network.AvatarAssistDetailRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.tool.AppDelegate;

import java.util.List;

public class AssistShopManager {
    private IAvatarBannerListener bannerListener;
    private IAvatarMoListener moListener;
    private IAvatarStarListener starListener;

    /**
     * The holder defers creating the instance until getInstance first runs, relying on the JVM's
     * thread-safe class initialization.
     */
    private static class SingletonHolder {
        private static AssistShopManager instance = new AssistShopManager();
    }

    public static AssistShopManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Each call sends a new request; a failure passes the same error code to every registered
     * listener, and the error text is dropped.
     */
    public void loadAssistDetail() {
        MojiAdRequest adRequest = new MojiAdRequest(AppDelegate.getAppContext());
        adRequest.requestAvatarAssistDetail(new AvatarAssistDetailRequestCallback() {
            @Override
            public void onFailure(ERROR_CODE code, String error) {
                if (bannerListener != null) {
                    bannerListener.onError(code);
                }
                if (moListener != null) {
                    moListener.onError(code);
                }
                if (starListener != null) {
                    starListener.onError(code);
                }
            }

            @Override
            public void onResult(AvatarAssistInfo info, String cacheKey) {
                if (bannerListener != null) {
                    bannerListener.onSuccess(info.banners);
                }
                if (moListener != null) {
                    moListener.onSuccess(info.avatars);
                }
                if (starListener != null) {
                    starListener.onSuccess(info.recommendAvatars);
                }
            }
        });
    }

    public void setBannerListener(IAvatarBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setMoListener(IAvatarMoListener moListener) {
        this.moListener = moListener;
    }

    public void setStarListener(IAvatarStarListener starListener) {
        this.starListener = starListener;
    }

    public void clearListeners() {
        bannerListener = null;
        moListener = null;
        starListener = null;
    }

    public interface IAvatarBannerListener {
        void onError(ERROR_CODE code);

        void onSuccess(List<AssistBanner> banners);
    }

    public interface IAvatarMoListener {
        void onError(ERROR_CODE code);

        void onSuccess(List<AvatarInfo> babyInfos);
    }

    public interface IAvatarStarListener {
        void onError(ERROR_CODE code);

        void onSuccess(List<AvatarInfo> babyInfos);
    }
}
