/*
 * Parcelable picture contract: id, url, size, a nick, and display flags for watermark, deletion
 * and hot icon.
 */
package com.dradenix.http.snsforum.entity;

import android.os.Parcelable;

public interface IPicture extends Parcelable {

    long id();

    String url();

    int width();

    int height();

    String getNick();

    boolean showWatermark();

    boolean isDelete();

    boolean showHotIcon();
}
