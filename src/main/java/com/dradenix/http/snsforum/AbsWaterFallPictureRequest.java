/*
 * Fixes the answer type to WaterFallPictureResult, so the six block, city and promotion picture
 * requests share one parsed result.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.WaterFallPictureResult;

/**
 * Base of the requests that list one page of a waterfall of pictures (of a channel, a city or a
 * promotion, hot or newest).
 */
public abstract class AbsWaterFallPictureRequest extends BaseNewLiveRequest<WaterFallPictureResult> {

    protected AbsWaterFallPictureRequest(String path) {
        super(path);
    }
}
