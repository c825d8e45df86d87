/*
 * Lists the fields a piece of window content must expose for display and linking. The three
 * defaults return null, so implementations without a background or button need not override them.
 */
package com.dradenix.http.show;

/**
 * Content sent by the server for a window or entry on a page: its texts and icon, and the link a
 * tap on it follows.
 */
public interface IWindowData {
    String getDescription();

    int getLinkSubType();

    int getLinkType();

    String getSubTitle();

    String getLinkParam();

    String getExtra();

    long getId();

    String getContent();

    String getIcon();

    int getShowType();

    String getTitle();

    /** A window's own background picture; most entries have none. */
    default String getBackgroundUrl() {
        return null;
    }

    /** The text of a window's button: empty shows the default button, "none" hides it. */
    default String getButtonText() {
        return null;
    }

    default String getButtonBackgroundUrl() {
        return null;
    }
}
