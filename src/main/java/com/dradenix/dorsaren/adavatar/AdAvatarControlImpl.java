/*
 * Implements AdAvatarControl by handing each call to the libGDX render thread through
 * Gdx.app.postRunnable. There, play and release act on the shared AdAvatarResourceLoader
 * singleton, and load goes through the screen. When Gdx.app is null, play and load report failure
 * to their callbacks at once and release does nothing.
 */
package com.dradenix.dorsaren.adavatar;

import androidx.annotation.Nullable;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.dradenix.dorsaren.screen.MJScreen;

public class AdAvatarControlImpl implements AdAvatarControl {
    private MJScreen screen;

    public AdAvatarControlImpl(MJScreen screen) {
        this.screen = screen;
    }

    @Override
    public void play(PlayControlData data, PlayCallBack callBack) {
        Application app = Gdx.app;
        if (app == null) {
            callBack.onError("app empty");
            return;
        }
        app.postRunnable(new Runnable() {
            @Override
            public void run() {
                AdAvatarResourceLoader.getInstance().play(data, callBack, false);
            }
        });
    }

    @Nullable
    @Override
    public String getSkeletonPath() {
        // release clears the actor but leaves the stored path in the loader, so the actor is
        // checked first to avoid reporting a path for a skeleton that is gone.
        if (AdAvatarResourceLoader.getInstance().getActor() != null) {
            return AdAvatarResourceLoader.getInstance().getSkeletonPath();
        }
        return null;
    }

    @Override
    public void load(String skeletonPath, String atlasPath, LoadAdMonaResourceCallback callback) {
        Application app = Gdx.app;
        if (app == null) {
            callback.onError();
            return;
        }
        app.postRunnable(new Runnable() {
            @Override
            public void run() {
                screen.setAdResource(skeletonPath, atlasPath, callback);
            }
        });
    }

    @Override
    public void release() {
        Application app = Gdx.app;
        if (app == null) {
            return;
        }
        app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Only the reference is dropped; until load runs again, play reports "actor null".
                AdAvatarResourceLoader.getInstance().clearActor();
            }
        });
    }

    /**
     * Posting this or ResumeLoaderRunnable flips the loader's paused flag on the render thread.
     */
    static class PauseLoaderRunnable implements Runnable {

        @Override
        public void run() {
            AdAvatarResourceLoader.getInstance().pause();
        }
    }

    static class ResumeLoaderRunnable implements Runnable {
        @Override
        public void run() {
            AdAvatarResourceLoader.getInstance().resume();
        }
    }
}
