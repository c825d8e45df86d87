/*
 * Sends a timestamp and a source name; from is passed as given, and the constructor does not read
 * the clock itself.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.LoginInfoResp;

/**
 * Asks for the banner that the login page shows for the place the user came from.
 */
public class LoginInfoRequest extends BaseNewLiveRequest<LoginInfoResp> {
    public LoginInfoRequest(long timestamp, String from) {
        super("user/json/login_info");
        addKeyValue("timestamp", timestamp);
        addKeyValue("from", from);
    }
}
