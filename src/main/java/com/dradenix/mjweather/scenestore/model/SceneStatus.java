/*
 * Mutable per-row state for a scene item: a use or download status, an update status, and their
 * progress values, defaulting to UN_DOWNLOAD and NO_NEED_UPDATE.
 */
package com.dradenix.mjweather.scenestore.model;

public class SceneStatus {
    public SCENE_STATUS status = SCENE_STATUS.UN_DOWNLOAD;
    public float downloadProgress;
    public UPDATE_STATUS updateStatus = UPDATE_STATUS.NO_NEED_UPDATE;
    public float updateProgress;

    public enum SCENE_STATUS {
        USING, UN_DOWNLOAD, DOWNLOADING, UN_USING
    }

    public enum UPDATE_STATUS {
        NEED_UPDATE, UPDATING, NO_NEED_UPDATE
    }

}
