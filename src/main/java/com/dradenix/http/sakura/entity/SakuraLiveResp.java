/*
 * Answer of the live-view request: a list of pictures, each with an id, a path and a width and
 * height.
 */
package com.dradenix.http.sakura.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Live-view pictures near a spot.
 */
public class SakuraLiveResp extends MJBaseRespRc {
    public List<SakuraLiveViewItem> list;

    public static class SakuraLiveViewItem {
        public long picture_id;
        public String path;
        public int width;
        public int height;
    }
}
