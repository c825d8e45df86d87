/*
 * Base for the per-status behaviour of an avatar entry: each subclass draws the row, reacts to its
 * button and moves the shared AvatarInfo to its next status in handleChange.
 */
package com.dradenix.mjweather.assshop.control.state;

import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.assshop.data.avatar.AvatarViewHolder;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;

import java.io.Serializable;

public abstract class AvatarState implements Serializable {
    protected AvatarInfo mAvatarData;

    public AvatarState(AvatarInfo data) {
        mAvatarData = data;
    }

    public abstract void setViewState(AvatarViewHolder holder);

    public abstract void handleButtonClick(AvatarDownloadTask.OnDownLoadListener listener);

    public abstract void handleChange(boolean status, Object result);
}
