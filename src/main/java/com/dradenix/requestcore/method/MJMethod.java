/*
 * One implementation per HTTP method turns RequestParams into an OkHttp Request; JSONException can
 * come from serializing the body.
 */
package com.dradenix.requestcore.method;

import com.dradenix.requestcore.RequestParams;

import okhttp3.Request;

import org.json.JSONException;

public interface MJMethod {
    Request createRequest(RequestParams params) throws JSONException;
}
