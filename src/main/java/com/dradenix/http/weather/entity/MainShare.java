/*
 * Holds the share material as three lists of images, drafts and titles, with the page order sent
 * as one string.
 */
package com.dradenix.http.weather.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Share backgrounds and texts: picture addresses, texts (drafts), titles, and the order in which
 * the share pages are shown.
 */
public class MainShare extends MJBaseRespRc {
    public List<String> images;
    public List<String> drafts;
    public List<String> titles;
    public String order;
}
