/*
 * Base for requests to the CDN host: each subclass passes a path that is appended to a fixed base
 * URL, and every request is sent as GET.
 */
package com.dradenix.http.cdn;

import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

public abstract class CdnBaseRequest extends MJToStringRequest {
    protected CdnBaseRequest(String path) {
        super("http://cdn.weather-app.example/" + path);
    }

    @Override
    protected MJMethod method() {
        return new GET();
    }
}
