/*
 * Reads a system property by reflection on android.os.SystemProperties, which the SDK doesn't
 * expose to apps.
 */
package com.dradenix.tool;

import java.lang.reflect.Method;

/**
 * Reads Android system properties such as "ro.build.display.id".
 */
public class PropertiesUtil {

    /**
     * The property's value, or "" when it isn't set or can't be read.
     */
    public static String getProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // get is static, so invoke takes null as its target, and any failure ends in the catch
            // and returns "".
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
