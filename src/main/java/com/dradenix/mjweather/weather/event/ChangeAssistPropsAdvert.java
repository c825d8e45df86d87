/*
 * Event carrying an avatar property, meant for swapping the prop material shown.
 */
package com.dradenix.mjweather.weather.event;

import com.dradenix.mjad.avatar.data.AvatarProperty;

/**
 * 更换道具素材
 */

public class ChangeAssistPropsAdvert {

    public AvatarProperty avatarProperty;

    public void setAvatarProperty(AvatarProperty avatarProperty) {
        this.avatarProperty = avatarProperty;
    }
}
