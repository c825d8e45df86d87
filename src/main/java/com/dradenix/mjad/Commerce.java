/*
 * Opens the page described by MeData by running JumpListener's click handling directly, with no
 * view; prepare does nothing.
 */
package com.dradenix.mjad;

import android.content.Context;

import com.dradenix.mjweather.tabme.MeData;
import com.dradenix.webview.JumpListener;

public class Commerce {

    /**
     * 页面呼起
     */
    public void jump(Context context, MeData data) {
        new JumpListener(data).onClick(null);
    }

    public void prepare(Context context) {
    }
}
