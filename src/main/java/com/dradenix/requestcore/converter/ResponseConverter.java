package com.dradenix.requestcore.converter;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import com.dradenix.requestcore.MJException;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Response 转换抽象类
 *
 * @param <T> T 是转换中间对象，例如： Response to String 中 T是String
 * @param <M> M为最终转换后的类型，例如：MJExceptionEntity，String等
 */
public abstract class ResponseConverter<T, M> {
    /**
     * 转换Response
     *
     * @param source 网络Response
     * @return 目标类
     */
    public M convertResponse(Response source, Class<M> entityClass) throws IOException, MJException {
        // The body is read into the intermediate type first, then decode maps it to M.
        // source.body() is passed on unchecked, so a null body reaches readBody as is.
        T body = readBody(source.body());

        return decode(body, entityClass);
    }

    /**
     * 读取body
     *
     * @param value Response body
     * @return 中间类型
     * @throws IOException
     */
    abstract T readBody(ResponseBody value) throws IOException;

    /**
     * 解码 转换成目标对象
     *
     * @param value 中间类型
     * @return 目标类
     * @throws MJException
     */
    @CheckResult
    @Nullable
    public abstract M decode(T value, Class<M> entityClass) throws MJException;


}
