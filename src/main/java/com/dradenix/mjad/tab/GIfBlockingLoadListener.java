package com.dradenix.mjad.tab;

import android.graphics.drawable.Drawable;

/**
 * Callback that hands over a drawable once a GIF blocking image has loaded.
 */
public interface GIfBlockingLoadListener {
    /**
     * gif图加载成功
     */
    void onGifLoaded(Drawable drawable);
}
