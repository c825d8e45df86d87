/*
 * Click handler that starts updateScene for the model, fetching only its missing scene files.
 */
package com.dradenix.mjweather.scenestore.model;

import android.view.View;

public class UpdateClickListener extends BaseOnclickListener{
    public UpdateClickListener(BgStoreModel model) {
        super(model);
    }

    @Override
    public void onClick(View v) {
        SceneSwitchHelper sceneSwitchHelper  = new SceneSwitchHelper();
        sceneSwitchHelper.updateScene(model);
    }
}
