/*
 * Holder pairing a timestamp and caption with one waterfall picture result.
 */
package com.dradenix.sakura.main.data;

import com.dradenix.http.snsforum.entity.WaterFallPictureResult;

public class SakuraLiveViewData {

    public long timestamp;
    public String caption;
    public WaterFallPictureResult picture;
}
