/*
 * Base for log requests that prefixes an API path with the v1 log host.
 */
package com.dradenix.http.log;

public abstract class LogBaseRequest extends MojiAdBaseRequest {

    protected LogBaseRequest(String apiPath) {
        super("https://v1.log.weather-service.example/" + apiPath);
    }
}
