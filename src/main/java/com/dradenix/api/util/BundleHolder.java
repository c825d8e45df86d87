/*
 * Stores at most one APIBundle per Class key in a static ConcurrentHashMap shared by every thread
 * of the process; the four static methods read and change that map directly.
 */
package com.dradenix.api.util;

import com.dradenix.api.entity.APIBundle;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程之间传递参数的bundle
 * 实在Bundle无法承载复杂的类对象传递，如Map，List<T>
 * 就用它吧
 */
public class BundleHolder {
    //任何需要跨进程的对象都要现放到里面来，跨进程调用完成以后一定要记得使用removeBundle移出
    private static final ConcurrentHashMap<Class, APIBundle> bundleCache = new ConcurrentHashMap<>();

    public static boolean hasBundle(Class clazz) {
        return bundleCache.containsKey(clazz);
    }

    public static APIBundle getBundle(Class clazz) {
        return bundleCache.get(clazz);
    }

    /**
     * Returns the bundle already stored under the class, or null if there was none, since a second
     * put replaces the first. A null class or bundle throws NullPointerException, because
     * ConcurrentHashMap rejects null keys and values.
     */
    public static APIBundle putBundle(Class clazz, APIBundle bundle) {
        return bundleCache.put(clazz, bundle);
    }

    public static APIBundle removeBundle(Class clazz) {
        return bundleCache.remove(clazz);
    }

}
