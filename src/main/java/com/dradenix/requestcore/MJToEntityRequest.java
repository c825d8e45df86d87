/*
 * Base for requests whose string response becomes an AbsBaseEntity subclass; subclasses must bind
 * M to that entity, since BaseRequest resolves the result class from the type argument.
 */
package com.dradenix.requestcore;

import com.dradenix.requestcore.converter.ResponseConverter;
import com.dradenix.requestcore.converter.ResponseToEntityConverter;
import com.dradenix.requestcore.entity.AbsBaseEntity;

/**
 * 所有字符串转化为实体类，必须继承的类
 *
 * @param <M> 产品定义的返回实体对象
 */
public abstract class MJToEntityRequest<M extends AbsBaseEntity> extends MJBaseRequest<String, M> {

    public MJToEntityRequest(String url) {
        super(url);
    }

    @Override
    ResponseConverter<String, M> createConverter() {
        return new ResponseToEntityConverter<M>();
    }
}
