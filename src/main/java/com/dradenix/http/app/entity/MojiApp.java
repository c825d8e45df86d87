/*
 * Reply describing one app: code, name, description, icon, version and link, with width and height
 * kept as strings.
 */
package com.dradenix.http.app.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class MojiApp extends MJBaseRespRc {
    public int code;
    public String desc;
    public String icon;
    public String name;
    public String width;
    public String version;
    public String linkurl;
    public String height;
}
