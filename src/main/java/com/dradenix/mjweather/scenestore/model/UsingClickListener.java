/*
 * Click handler for the scene already in use; a click does nothing.
 */
package com.dradenix.mjweather.scenestore.model;

import android.view.View;

public class UsingClickListener extends BaseOnclickListener{
    public UsingClickListener(BgStoreModel model) {
        super(model);
    }

    @Override
    public void onClick(View v) {

    }
}
