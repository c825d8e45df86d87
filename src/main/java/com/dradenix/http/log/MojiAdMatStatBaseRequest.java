/*
 * Base for ad log requests that prefixes a path with the v2 log host.
 */
package com.dradenix.http.log;

public abstract class MojiAdMatStatBaseRequest extends MojiAdBaseRequest {

    protected MojiAdMatStatBaseRequest(String url) {
        super("https://v2.log.weather-service.example/" + url);
    }
}
