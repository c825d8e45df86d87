/*
 * Publishes correction photos through the same publish path as NewPictureRequest, but without
 * cost_time, network and upload_type. The picture list goes whole under picture_list, next to the
 * place, the text and the two mode flags.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.NewPictureResult;
import com.dradenix.http.snsforum.entity.UpLoadPictureSuccessResult;

import java.util.ArrayList;

/**
 * Publishes the uploaded photos of a weather correction; each picture carries its correction id.
 */
public class FeedbackPictureRequest extends BaseNewLiveRequest<UpLoadPictureSuccessResult> {

    /**
     * cityId is a long here, while NewPictureRequest takes an int; both end up under city_id, and
     * locationMode and waterMark are passed on unchanged.
     */
    public FeedbackPictureRequest(ArrayList<NewPictureResult> pictures, long cityId, long activityId, double latitude, double longitude, String location, String content, int locationMode, int waterMark) {
        super("forum/picture/json/publish");
        addKeyValue("picture_list", pictures);
        addKeyValue("city_id", cityId);
        addKeyValue("activity_id", activityId);
        addKeyValue("latitude", latitude);
        addKeyValue("longitude", longitude);
        addKeyValue("location", location);
        addKeyValue("content", content);
        addKeyValue("location_mode", locationMode);
        addKeyValue("water_mark", waterMark);
    }
}
