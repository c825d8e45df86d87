/*
 * Returns group_id, the group the uploaded pictures were published under, on top of the base
 * response fields.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Answer to publishing pictures: the group they were published under.
 */
public class UpLoadPictureSuccessResult extends MJBaseRespRc {
    public long group_id;
}
