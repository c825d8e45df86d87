/*
 * A front avatar image that hands its drawable to AvatarBridge instead of showing it, keyed by the
 * area set through setCityId.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dradenix.common.area.AreaInfo;

public class FrontAvatarImage extends CityImageView {
    public FrontAvatarImage(Context context) {
        super(context);
    }

    public FrontAvatarImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FrontAvatarImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCityId(AreaInfo areaInfo) {
        this.areaInfo = areaInfo;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        //不直接显示，把前景图交给AvatarBridge
        AvatarBridge.AvatarModel model = new AvatarBridge.AvatarModel(drawable, (AdRect) getTag());
        AvatarBridge.getInstance().putModel(areaInfo, model);
    }
}
