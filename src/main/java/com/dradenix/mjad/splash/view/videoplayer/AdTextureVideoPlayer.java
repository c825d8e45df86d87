/*
 * The texture listener drives the base class. When the texture becomes available, it is wrapped in
 * a Surface and handed to onSurfaceReady. When the texture is destroyed, the player is released.
 * Size changes and frame updates are ignored.
 */
package com.dradenix.mjad.splash.view.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

/**
 * The splash video player drawing into a TextureView.
 */
public class AdTextureVideoPlayer extends AdSplashVideoPlayer {
    private final TextureView textureView;

    public AdTextureVideoPlayer(Context context) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                onSurfaceReady(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The player is released together with the texture, so playback stops once the
                // view leaves the screen.
                release();
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    @Override
    public View getVideoView() {
        return textureView;
    }
}
