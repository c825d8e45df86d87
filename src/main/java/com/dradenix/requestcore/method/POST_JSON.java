/*
 * Builds a JSON POST from params.toJsonString(). When an IEncryptParams is supplied, it signs that
 * same JSON string and adds the returned key and value to the URL as a query parameter; with the
 * no-argument constructor no signature is added.
 */
package com.dradenix.requestcore.method;

import com.dradenix.requestcore.RequestParams;
import com.dradenix.requestcore.encrypt.IEncryptParams;
import com.dradenix.requestcore.entity.EncryptInfo;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;

/**
 * Request Method
 */
public class POST_JSON implements MJMethod {
    /**
     * Null means signing is off; isEncryptEnabled checks exactly this.
     */
    private IEncryptParams encryptParams;
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public POST_JSON(){}
    public POST_JSON(IEncryptParams encryptParams) {
        this.encryptParams = encryptParams;
    }

    @Override
    public Request createRequest(RequestParams params) throws JSONException {
        Request.Builder builder = new Request.Builder();
        String url = params.getUrl();
        String bodyJson = params.toJsonString();
        RequestBody jsonBody = RequestBody.create(JSON_MEDIA_TYPE, bodyJson);

        // The sign is computed from the exact string used as the body, so body and signature
        // always match.
        url = appendSign(url, bodyJson);
        builder.url(url);
        builder.post(jsonBody);
        builder.addHeader("RTraceID", params.body);

        return builder.build();
    }

    private String appendSign(String url, String bodyJson){
        if(isEncryptEnabled()){
            EncryptInfo encryptInfo = encryptParams.encrypt(bodyJson);
            HttpUrl httpUrl = HttpUrl.parse(url);
            // A URL HttpUrl cannot parse is kept unchanged, without the signature.
            if (httpUrl != null) {

                HttpUrl.Builder builder = httpUrl.newBuilder();
                // With DefaultEncryptParamImpl this appends sign=<uppercased digest> after any
                // existing query.
                builder.addQueryParameter(encryptInfo.key, encryptInfo.value);
                url = builder.build().toString();
            }
        }
        return url;
    }

    private boolean isEncryptEnabled(){
        return encryptParams != null;
    }

}
