/*
 * Plain holder of status, info and region fields; @Keep stops code shrinkers from removing or
 * renaming it.
 */
package com.dradenix.location.entity;

import androidx.annotation.Keep;

@Keep
public class IPLocation {

    public int status;
    public String info;
    public int infocode;
    public String province;
    public String city;
    public String adcode;
    public String rectangle;
}
