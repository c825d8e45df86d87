/*
 * Base for ad stat requests that appends /ad/log/stat to a host supplied by the caller.
 */
package com.dradenix.http.log;

public abstract class MojiAdStatBaseRequest extends MojiAdBaseRequest {

    protected MojiAdStatBaseRequest(String adHost) {
        super(adHost + "/ad/log/stat");
    }

}
