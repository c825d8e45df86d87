/*
 * A plain ParameterizedType value whose rawType and typeArguments fields are set directly; getters
 * return them unchanged and report no owner type.
 */
package com.dradenix.mjweather.feed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

class ParameterizedTypeImpl implements ParameterizedType {
    Class rawType;
    Type[] typeArguments;

    @Override
    public Type[] getActualTypeArguments() {
        return typeArguments;
    }
    @Override
    public Type getRawType() {
        return rawType;
    }
    @Override
    public Type getOwnerType() {
        return null;
    }
}
