/*
 * Shows each drawable it is given and also stores it in AvatarBridge under areaInfo, paired with
 * the AdRect from the view's tag, so the tab avatar can show the same picture.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Front image of the dialog avatar: unlike FrontAvatarImage it shows the picture itself, and it
 * also hands it to AvatarBridge for the tab avatar.
 */
public class ShowAndSendToBridgeImageView extends CityImageView {

    public ShowAndSendToBridgeImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // The tag must be an AdRect or null, otherwise the cast throws.
        AvatarBridge.getInstance().putModel(areaInfo, new AvatarBridge.AvatarModel(drawable, (AdRect) getTag()));
    }
}
