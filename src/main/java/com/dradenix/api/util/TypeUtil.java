/*
 * Checks that an IAPI interface and its implementation can be used across processes, throwing
 * IllegalArgumentException with the offending class name on the first failure. checkApiMethod
 * accepts a method only if each parameter type and the return type is primitive, void,
 * Serializable, Parcelable, or a Collection whose checked element types pass the same test.
 * checkApiImpl requires a concrete class that is neither anonymous nor local and that implements
 * the given IAPI interface.
 */
package com.dradenix.api.util;

import android.os.Parcelable;

import com.dradenix.api.IAPI;
import com.dradenix.api.log.APILogger;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

public class TypeUtil {

    /**
     * Only the type arguments on the collection class's generic superclass are checked. For
     * example, a class extending ArrayList<Foo> checks Foo. A parameter declared as List has an
     * interface as its Class, and getGenericSuperclass returns null for interfaces, so nothing is
     * checked.
     */
    private static void checkCollectionElements(Class clazz) {
        if (!Collection.class.isAssignableFrom(clazz)) {
            return;
        }
        Type superClazz = clazz.getGenericSuperclass();
        if (superClazz == null) {
            return;
        }

        // Returns when the generic superclass is a plain Class with no type arguments.
        if (!ParameterizedType.class.isAssignableFrom(superClazz.getClass())) {
            return;
        }
        ParameterizedType type = (ParameterizedType) superClazz;
        Type[] innerClazzes = type.getActualTypeArguments();
        if (innerClazzes != null && innerClazzes.length > 0) {
            for (Type type1 : innerClazzes) {
                Class innerClazz = null;
                try {
                    // A type argument that does not load as a class, such as a type variable named
                    // E, raises ClassNotFoundException. That error is logged, and the argument is
                    // skipped rather than rejected.
                    innerClazz = loadClassFromType(type1);
                } catch (ClassNotFoundException e) {
                    APILogger.error("TypeUtil", "NoSuchMethodException", e);
                }

                if (innerClazz != null) {
                    //递归内部的储存元素的类型
                    if (Collection.class.isAssignableFrom(innerClazz)) {
                        checkCollectionElements(innerClazz);
                    } else if (Serializable.class.isAssignableFrom(innerClazz)
                            || Parcelable.class.isAssignableFrom(innerClazz)) {
                        //检验通过
                    } else {
                        throw new IllegalArgumentException(innerClazz.getName() + "  should implements Serializable or Parcelable");
                    }
                }
            }
        }
    }

    /**
     * Checks the API class first, then each parameter type in declaration order, then the return
     * type. The first failing check throws, so the later checks are never reached.
     */
    public static void checkApiMethod(Class apiClazz, Method invokeMethod) {
        if (apiClazz == null) {
            throw new IllegalArgumentException("apiClass can not be null");
        }
        if (!IAPI.class.isAssignableFrom(apiClazz)) {
            throw new IllegalArgumentException(apiClazz.getName() + " apiClass must implements IAPI interface");
        }
        if (invokeMethod == null) {
            throw new IllegalArgumentException("invoke method can not be null");
        }

        // getParameterTypes gives erased classes, so a parameter written as List<Foo> arrives here
        // as List, with no Foo to inspect.
        Class[] paramClazzes = invokeMethod.getParameterTypes();
        if (paramClazzes != null && paramClazzes.length > 0) {
            for (Class clazz : paramClazzes) {
                checkParameterType(clazz, invokeMethod.getName());
            }
        }
        checkParameterType(invokeMethod.getReturnType(), invokeMethod.getName());

    }

    /**
     * The checks run in this order: null arguments first, then IAPI membership of both classes,
     * then whether the implementation implements the given interface, then the shape of the
     * implementation class. The order decides which message is reported when several checks fail.
     */
    public static void checkApiImpl(Class<? extends IAPI> apiClazz, Object apiImpl) {
        if (apiClazz == null) {
            throw new IllegalArgumentException("apiClass can not be null");
        }
        if (apiImpl == null) {
            throw new IllegalArgumentException("apiImpl can not be null");
        }
        if (!IAPI.class.isAssignableFrom(apiClazz)) {
            throw new IllegalArgumentException(apiClazz.getName() + " apiClass must implements IAPI interface");
        }
        if (!IAPI.class.isAssignableFrom(apiImpl.getClass())) {
            throw new IllegalArgumentException(apiImpl.getClass().getName() + " apiImpl must implements IAPI interface");
        }
        if (!apiClazz.isAssignableFrom(apiImpl.getClass())) {
            throw new IllegalArgumentException(apiImpl.getClass().getName() + " apiImpl must implements " + apiClazz.getName() + " interface");
        }
        // Rejects anonymous classes, classes declared inside a method, and abstract classes; a
        // concrete top-level or member class passes these three checks.
        if (apiImpl.getClass().isAnonymousClass()) {
            throw new IllegalArgumentException(apiImpl.getClass().getName() + " anonymous class can not do IPC");
        }
        if (apiImpl.getClass().isLocalClass()) {
            throw new IllegalArgumentException(apiImpl.getClass().getName() + " local class can not do IPC");
        }
        if (Modifier.isAbstract(apiImpl.getClass().getModifiers())) {
            throw new IllegalArgumentException(apiImpl.getClass().getName() + " abstract class can not do IPC");
        }
    }

    /**
     * invokeMethod is used only to build the error message. For example, a String parameter passes
     * because String is Serializable, while a parameter typed Object throws.
     */
    private static void checkParameterType(Class clazz, String invokeMethod) {
        // Branch order matters. A Collection that is also Serializable, such as ArrayList, takes
        // the Collection branch and is judged by its element types rather than by being
        // Serializable.
        if (clazz.isPrimitive()) {
            //基础类型，不需要检查
        } else if ("void".equals(clazz.getName())
                || Void.class.isAssignableFrom(clazz)) {
            //void 类型，不需要检查
        } else if (Collection.class.isAssignableFrom(clazz)) {
            checkCollectionElements(clazz);
        } else if (Serializable.class.isAssignableFrom(clazz)
                || Parcelable.class.isAssignableFrom(clazz)) {
            //检验通过
        } else {
            throw new IllegalArgumentException(
                    "method:" + invokeMethod + " parameter:" + clazz.getName() + "  should implements Serializable or Parcelable");
        }
    }

    /**
     * An empty name yields null. Any other name is loaded with Class.forName, which initializes
     * the class when it is found.
     */
    private static Class<?> loadClassFromType(Type type) throws ClassNotFoundException {
        String className = typeToString(type);
        if (className == null || className.isEmpty()) {
            return null;
        }
        return Class.forName(className);
    }

    private static String typeToString(Type type) {
        if (type == null) {
            return "";
        }
        String str = type.toString();
        // Strips the "class " prefix that Class.toString adds, so "class java.lang.String" becomes
        // "java.lang.String". Strings from other Type kinds are kept as they are.
        str = str.startsWith("class ") ? str.substring(6) : str;
        return str;
    }
}
