/*
 * Describes one offered version, parsed from the upgrade JSON.
 */
package com.dradenix.http.upt.bean;

/**
 * One offered version: its code, download url, texts and file signature.
 */
public class UpdateInfoResp {
    public String id;
    public long code;
    public String url;
    public String title;
    public String description;
    public String install_desc;
    public String file_sign;
    public String is_show;
    public String is_gray;

    /**
     * The file name the apk is saved under: the last segment of its url.
     */
    public String getAPKName() {
        // A url ending in /app-5.apk?t=1 gives app-5.apk; a null url, or one ending in a slash,
        // falls back to update_ plus code, as update_42.apk.
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.isEmpty() ? "update_" + code + ".apk" : name;
    }
}
