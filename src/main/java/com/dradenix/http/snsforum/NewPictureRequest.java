/*
 * Publishes uploaded pictures along with upload figures through the publish path that
 * FeedbackPictureRequest also uses. Besides the place and the text, it sends cost_time, network
 * and upload_type, which the caller must supply.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.NewPictureResult;
import com.dradenix.http.snsforum.entity.UpLoadPictureSuccessResult;
import java.util.ArrayList;

/**
 * Publishes uploaded pictures with their places, the weather and the text, within a promotion when activityId is not 0.
 */
public class NewPictureRequest extends BaseNewLiveRequest<UpLoadPictureSuccessResult> {

    /**
     * The twelve arguments map one to one onto keys in the order listed; activity_id is always
     * sent, even as 0, and cityId is an int here.
     */
    public NewPictureRequest(ArrayList<NewPictureResult> pictures, long costTime, String network, int cityId, long activityId, double latitude, double longitude, String location, String content, int locationMode, int waterMark, int uploadType) {
        super("forum/picture/json/publish");
        addKeyValue("picture_list", pictures);
        addKeyValue("cost_time", costTime);
        addKeyValue("network", network);
        addKeyValue("city_id", cityId);
        addKeyValue("activity_id", activityId);
        addKeyValue("latitude", latitude);
        addKeyValue("longitude", longitude);
        addKeyValue("location", location);
        addKeyValue("content", content);
        addKeyValue("location_mode", locationMode);
        addKeyValue("water_mark", waterMark);
        addKeyValue("upload_type", uploadType);
    }
}
