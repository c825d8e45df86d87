/*
 * Sends a latitude and longitude and maps the answer into NearByPhoto, reusing the snsforum entity
 * package rather than a thunderstorm class of its own.
 */
package com.dradenix.http.thunderstorm;

import com.dradenix.http.snsforum.entity.NearByPhoto;
import com.dradenix.requestcore.MJToEntityRequest;

/**
 * The storm photos users uploaded near a point, nearest first.
 */
public class TsNearbyPhotoRequest extends MJToEntityRequest<NearByPhoto> {

    public TsNearbyPhotoRequest(double latitude, double longitude) {
        super("https://ts.api.dradenix.com/json/thunder/nearby");
        addKeyValue("lat", latitude);
        addKeyValue("lon", longitude);
    }
}
