/*
 * Request whose result is the response body as a String, converted by ResponseToStringConverter,
 * with MJBaseRequest's params handling and reporting.
 */
package com.dradenix.requestcore;

import com.dradenix.requestcore.converter.ResponseConverter;
import com.dradenix.requestcore.converter.ResponseToStringConverter;

public class MJToStringRequest extends MJBaseRequest<String, String> {
    protected MJToStringRequest(String url) {
        super(url);
    }

    @Override
    ResponseConverter<String, String> createConverter() {
        return new ResponseToStringConverter();
    }
}
