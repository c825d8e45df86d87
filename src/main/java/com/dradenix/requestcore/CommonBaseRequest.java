/*
 * A public BaseRequest whose responses go through ResponseToEntityConverter, without
 * MJBaseRequest's params.send() call or result reporting.
 */
package com.dradenix.requestcore;

import com.dradenix.requestcore.converter.ResponseConverter;
import com.dradenix.requestcore.converter.ResponseToEntityConverter;

public class CommonBaseRequest<M> extends BaseRequest<String,M> {

    public CommonBaseRequest(String url) {
        super(url);
    }

    @Override
    ResponseConverter<String,M> createConverter() {
        return new ResponseToEntityConverter();
    }
}
