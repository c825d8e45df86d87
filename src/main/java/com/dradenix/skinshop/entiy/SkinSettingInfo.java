/*
 * Plain holder for a title, a path and a float version.
 */
package com.dradenix.skinshop.entiy;

public class SkinSettingInfo {
    public String title;
    public String path;
    public float version;
}
