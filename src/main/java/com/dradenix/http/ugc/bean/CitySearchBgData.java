/*
 * Holds the background picture data for city search: a picture id, path, color, content text and
 * the owner's sns id and nick.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class CitySearchBgData extends MJBaseRespRc {
    public String sns_id;
    public String picture_id;
    public String color;
    public String content;
    public String path;
    public String nick;

}
