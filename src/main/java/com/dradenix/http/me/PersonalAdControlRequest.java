/*
 * Sends the status flag to the ad-control endpoint and expects only the base response code back.
 */
package com.dradenix.http.me;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Tells the server whether the user wants personalised ads (1) or not (0).
 */
public class PersonalAdControlRequest extends MJToEntityRequest<MJBaseRespRc> {
    public PersonalAdControlRequest(int status) {
        super("https://ose.api.weather.example/json/personal/ad_control");
        addKeyValue("status", status);
    }
}
