package com.dradenix.tool.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-argument method to run by reflection once every permission requested under this code
 * is granted.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AfterPermissionGranted {
    /**
     * Request code matching a call to {@link EasyPermissions#requestPermissionsWithDialog(Object, String, String, int, int, int, boolean, String...)}
     * Example :
     * <pre><code>
     * &#64;AfterPermissionGranted(1000)
     * othermethod(){
     * }
     * </code></pre>
     */
    int value();
}
