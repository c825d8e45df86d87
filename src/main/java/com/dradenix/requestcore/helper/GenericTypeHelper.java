/*
 * Finds, by reflection, the class given as the last type argument of the nearest generic
 * superclass; for Foo extends Base<String, Bar> it returns Bar.class.
 */
package com.dradenix.requestcore.helper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericTypeHelper {
    /**
     * 获取类的对应类型范型
     */
    public static <M> Class<M> getTypeArgument(Class cls)
            throws ClassCastException {
        ParameterizedType parameterizedType = getParameterizedSuperclass(cls);

        // Null when no class in the chain up to Object has a parameterized superclass.
        if (parameterizedType == null) {
            return null;
        }

        Type[] types = parameterizedType.getActualTypeArguments();

        int len = types.length;
        if (len == 0) {
            return null;
        } else {
            // The cast is checked against Class, so an argument such as List<X> or a type variable
            // T throws ClassCastException.
            return (Class<M>) types[len - 1];
        }
    }


    /**
     * 找到类对应的第一个参数化类型
     */
    private static ParameterizedType getParameterizedSuperclass(Class clazz) {
        Type types = clazz.getGenericSuperclass();

        if (types instanceof ParameterizedType) {
            return (ParameterizedType) types;
        }

        // Only the superclass chain is searched; generic interfaces are not examined.
        Class superClazz = clazz.getSuperclass();

        if (superClazz == null || superClazz == Object.class) {
            return null;
        }

        return getParameterizedSuperclass(superClazz);
    }
}
