/*
 * Builds a fixed GET request whose response is read as a string; the constructor sets the whole
 * query address, including its key and bucket parameters.
 */
package com.dradenix.mjweather.setting.qiniuyun;

import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

public class QiNiuUrlRequest extends MJToStringRequest {

    public QiNiuUrlRequest() {
        super("https://uc.qbox.me/v2/query?ak=YOUR_ACCESS_KEY&bucket=applog");
    }

    @Override
    protected MJMethod getMethod() {
        return new GET();
    }
}
