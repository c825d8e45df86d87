/*
 * Sends color, distance, lat and lon as key values and attaches the photo file under the name
 * photo. The answer maps into TsPhotoUploadResponse; color and distance go out as the strings the
 * caller chose.
 */
package com.dradenix.http.thunderstorm;

import com.dradenix.requestcore.MJToEntityRequest;

import java.io.File;

/**
 * Uploads a storm photo with the cloud colour and distance the user chose, and where it was taken.
 */
public class TsPhotoUploadRequest extends MJToEntityRequest<TsPhotoUploadResponse> {

    public TsPhotoUploadRequest(File photo, String color, String distance, double latitude, double longitude) {
        super("https://ts.api.dradenix.com/json/thunder/upload");
        addKeyValue("color", color);
        addKeyValue("distance", distance);
        addKeyValue("lat", latitude);
        addKeyValue("lon", longitude);
        addFileParam("photo", photo);
    }
}
