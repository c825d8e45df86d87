/*
 * Reads a response body into a String and parses it with Gson into the requested class. The base
 * converter calls readBody and then decode. Failures are turned into MJException codes: 1003 for
 * malformed JSON and 600 for any other failure.
 */
package com.dradenix.requestcore.converter;

import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.log.MJLogger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.ResponseBody;

/**
 * 将Response 转换成指定类<br>
 * M为指定类型，例如：MJExceptionEntity
 *
 * @param <M>
 */
public class ResponseToEntityConverter<M> extends ResponseConverter<String, M> {

    /**
     * 使用Gson将json解析成指定类
     */
    private <T> T parseJson(String json, Class<T> classOfT) throws JsonSyntaxException, IllegalStateException {

        // A new Gson instance is built for every parse, with default settings.
        return new GsonBuilder().create().fromJson(json, classOfT);

    }

    /**
     * {@link ResponseConverter}
     *
     * @param value 原始的Response body
     * @return
     * @throws IOException
     */
    @Override
    String readBody(ResponseBody value) throws IOException {
        String bodyStr = null;

        try {
            // string() decodes using the charset named in the response content type.
            bodyStr = value.string();
        } catch (UnsupportedCharsetException e) {
            // When that charset is not supported, the problem is reported and the body bytes are
            // decoded as UTF-8 instead.
            MJLogger.reportException(new Exception("UnsupportedCharsetException", e));
            bodyStr = new String(value.bytes(), Charset.forName("UTF-8"));
        }
        return bodyStr;
    }

    @Nullable
    @Override
    public M decode(String source, Class<M> entityClass) throws MJException {
        try {
            return parseJson(source, entityClass);
        } catch (JsonSyntaxException e) {
            // JsonSyntaxException has to be caught before the general Exception handler, so that
            // malformed JSON gets its own code.
            throw new MJException(1003, e);
        } catch (Exception e) {
            // Any other failure, such as a JSON type that does not match the class, is mapped to
            // code 600.
            throw new MJException(600, e);
        }
    }
}
