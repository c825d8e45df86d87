/*
 * Reads the whole response body into a String and returns it unchanged from decode. The class
 * extends the raw base type, so the String travels as Object and is cast back.
 */
package com.dradenix.requestcore.converter;

import androidx.annotation.Nullable;

import com.dradenix.requestcore.MJException;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.ResponseBody;

/**
 * Response to string
 */
public class ResponseToStringConverter extends ResponseConverter {

    @Override
    String readBody(ResponseBody value) throws IOException {
        String bodyStr = null;

        try {
            bodyStr = value.string();
        } catch (UnsupportedCharsetException e) {
            // When the declared charset is not supported, the body bytes are decoded as UTF-8
            // instead.
            bodyStr = new String(value.bytes(), "UTF-8");
        }
        return bodyStr;
    }

    @Nullable
    @Override
    public Object decode(Object value, Class entityClass) throws MJException {
        String source = (String) value;
        // The result of passThrough is discarded, and source itself is returned.
        this.passThrough(source, entityClass);
        return source;
    }

    @Nullable

    public String passThrough(String value, Class<String> entityClass) throws MJException {
        return value;
    }
}
