/*
 * Bundles an intercepted call's target object and argument array for handing to
 * PermissionManager.onInvoke.
 */
package com.dradenix.camera.permission;

import java.lang.reflect.Method;

public class InvokeParam {
    private Object target;
    private Object[] args;

    public InvokeParam(Object target, Method method, Object[] args) {
        this.target = target;
        this.args = args;
    }
}
