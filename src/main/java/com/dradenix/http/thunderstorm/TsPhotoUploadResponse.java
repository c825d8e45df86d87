/*
 * Carries photo_id, the server id of the uploaded storm photo.
 */
package com.dradenix.http.thunderstorm;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Answer of a storm photo upload: the id the server gave the photo.
 */
public class TsPhotoUploadResponse extends MJBaseRespRc {
    public long photo_id;
}
