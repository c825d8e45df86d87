/*
 * Client-side dispatcher that turns each call on a dynamic proxy of an API interface into a remote
 * call through an IAPInterface service. invoke wraps the interface class, the Method and the
 * arguments into parcelable APIClass, APIMethod and APIParameter objects, sends them with
 * service.invoke, and unwraps the returned APIResult. A dead binder, a thrown exception or a
 * non-success result code is never rethrown. Each is logged and turned into a default value for
 * the method's return type, so callers cannot tell a failed call from a real zero or null.
 */
package com.dradenix.api.handler;

import com.dradenix.api.APIManager;
import com.dradenix.api.ipc.APIClass;
import com.dradenix.api.ipc.APIMethod;
import com.dradenix.api.ipc.APIParameter;
import com.dradenix.api.ipc.APIResult;
import com.dradenix.api.log.APILogger;
import com.dradenix.api.service.IAPInterface;
import com.dradenix.api.util.TypeUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 客户端的Ipc代理类需要实现的 InvocationHandler的实现类.
 */
public class APInvokeHandler implements InvocationHandler {

    private IAPInterface service;
    private Class apiClass;

    public APInvokeHandler(Class vAPIClass, IAPInterface vService) {
        this.apiClass = vAPIClass;
        this.service = vService;
    }

    /**
     * 注意：proxy不能直接调用该proxy的方法，(递归调用)
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method == null) {
            APILogger.error("APInvokeHandler", "invoke method not valid");
            throw new IllegalArgumentException("InvocationHandler method not valid");
        }
        // 开启时校验API方法
        if (APIManager.debugMode) {
            // TypeUtil validation runs only while APIManager.debugMode is set, and is skipped
            // otherwise.
            TypeUtil.checkApiMethod(apiClass, method);
        }
        // 通过binder调用远程的方法
        if (service != null && service.asBinder().isBinderAlive() && service.asBinder().pingBinder()) {
            APIResult returnObject = null;
            try {
                returnObject = service.invoke(new APIClass(apiClass), new APIMethod(method),
                        new APIParameter(args));
            } catch (Throwable throwable) {
                APILogger.error("APInvokeHandler", "invoke method " + method.getName() + " failed",
                        throwable);
            }
            if (returnObject != null && returnObject.getResultCode() == APIResult.RESULT_CODE_SUCCESS) {
                return returnObject.getResult();
            } else {
                APILogger.error("APInvokeHandler", "invoke method:" + method.getName()
                        + "  failed, errorCode:" + (returnObject == null ? null : returnObject.getResultCode()));
                // A default is needed because returning null from a proxy whose method returns a
                // primitive would fail on unboxing.
                return defaultValue(method.getReturnType());
            }
        } else {
            APILogger.error("APInvokeHandler", "invoke method:" + method.getName()
                    + "  failed interface null or binder not alive");
            return defaultValue(method.getReturnType());
        }
    }

    /**
     * Returns the zero value for each primitive type and null for everything else, including void
     * and boxed types; for example int gives 0 and Integer gives null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }

}
