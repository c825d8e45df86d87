/*
 * Callback for each stage of loading the tab ad and its blocking pop-up. It reports start, loaded
 * or empty data, the control being ready, icon and blocking URLs, loaded drawables, and the end of
 * blocking loading.
 */
package com.dradenix.mjad.tab;

import android.graphics.drawable.Drawable;

import com.dradenix.mjad.tab.data.AdTabAndBlocking;

public interface LoadAdTabListener {
    void onAdTabStart();

    void onAdTabLoaded(AdTabAndBlocking adTabAndBlocking);

    void onAdTabEmpty();

    void onIconEmpty();

    void onTabIconUrl(String tabIconUrl);

    void onTabControlReady(com.dradenix.mjad.tab.TabAdControl tabAdControl);

    void onBlockingStart();

    void onTabIconEmpty();

    void onBlockingEmpty();

    void onTabIconLoaded(Drawable drawable);

    void onBlockingLoaded(Drawable drawable);

    void onBlockingUrl(String blockingUrl);

    void onBlockingEnd();
}
