/*
 * Avatar data extended with an area and show reporting URL and params.
 */
package com.dradenix.mjad.avatar.data;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.weatherprovider.data.Avatar;

public class AvatarClothInfo extends Avatar {
    public AreaInfo mAreaInfo;
    public String showUrl;
    public String showParams;
}
