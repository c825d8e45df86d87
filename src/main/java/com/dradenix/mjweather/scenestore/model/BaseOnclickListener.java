/*
 * Holds the BgStoreModel passed at construction so that subclass click handlers can read it.
 */
package com.dradenix.mjweather.scenestore.model;

import android.view.View;

public abstract class BaseOnclickListener implements View.OnClickListener {
    protected BgStoreModel model;

    public BaseOnclickListener(BgStoreModel model) {
        this.model = model;
    }
}
