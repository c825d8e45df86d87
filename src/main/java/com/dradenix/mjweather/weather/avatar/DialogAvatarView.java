/*
 * An AvatarView whose front image is a ShowAndSendToBridgeImageView, supplied by overriding the
 * createFrontImage factory.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.util.AttributeSet;

public class DialogAvatarView extends AvatarView {
    public DialogAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CityImageView createFrontImage() {
        return new ShowAndSendToBridgeImageView(getContext());
    }
}
