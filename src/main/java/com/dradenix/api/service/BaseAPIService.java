/*
 * Runs API calls received over binder against implementation objects found through BundleHolder.
 * invoke resolves the API class, looks up its bundle and the implementation's declared method,
 * then either calls it directly on the binder thread, for methods annotated WorkOnSubThread, or
 * posts a message to a handler on the main looper and blocks on a one-slot queue until
 * handleMessage puts the outcome. Each failing stage returns an APIResult with its own code and a
 * null value.
 */
package com.dradenix.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.dradenix.api.annotation.WorkOnSubThread;
import com.dradenix.api.entity.APIBundle;
import com.dradenix.api.ipc.APIClass;
import com.dradenix.api.ipc.APIMethod;
import com.dradenix.api.ipc.APIParameter;
import com.dradenix.api.ipc.APIResult;
import com.dradenix.api.log.APILogger;
import com.dradenix.api.util.BundleHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

public class BaseAPIService extends Service {

    /**
     * Set in onCreate; the binder's main-thread path posts every non-annotated call through it.
     */
    private Handler handler;

    private IBinder binder = new IAPInterface.Stub() {

        @Override
        public APIResult invoke(APIClass apiClass, APIMethod apiMethod, APIParameter apiParameter) {
            // Any null argument returns code 3 before any lookup is attempted.
            if (apiClass == null || apiMethod == null || apiParameter == null) {
                APILogger.warn("BaseAPIService", "apiCall params not valid");
                return new APIResult(null, 3);
            }


            Class internalClass = null;
            try {
                internalClass = apiClass.getAPIClass();
            } catch (ClassNotFoundException e) {
                APILogger.error("BaseAPIService", "apiClass :" + apiClass + "not found", e);
                return new APIResult(null, 4);
            }
            if (internalClass == null) {
                APILogger.warn("BaseAPIService", "apiClass :" + apiClass + "not found");
                return new APIResult(null, 4);
            }

            // Code 5 covers both a missing bundle and a bundle without an implementation instance.
            APIBundle apiBundle = BundleHolder.getBundle(internalClass);
            if (apiBundle == null || apiBundle.apiImpl == null) {
                APILogger.warn("BaseAPIService", "APIBundle :" + apiBundle + " null");
                return new APIResult(null, 5);
            }
            Method impMethod = null;
            Class implClass = apiBundle.apiImpl.getClass();
            try {
                // getDeclaredMethod sees only methods declared on the implementation class itself,
                // not inherited ones, and needs an exact name and parameter-type match; resolving
                // the parameter types can throw ClassNotFoundException, which maps to code 4 like
                // a missing API class.
                impMethod = implClass.getDeclaredMethod(apiMethod.getMethodName(), apiMethod.getParameterType());
            } catch (ClassNotFoundException e) {
                APILogger.error("BaseAPIService", "ClassNotFoundException", e);
                return new APIResult(null, 4);
            } catch (NoSuchMethodException e) {
                APILogger.error("BaseAPIService", "NoSuchMethodException", e);
                return new APIResult(null, 6);
            }
            if (impMethod == null) {
                APILogger.warn("BaseAPIService", "APIMethod :" + apiMethod + " null");
                return new APIResult(null, 6);
            }
            //如果此方法不是要求运行在主线程，将不再进入Handler去执行方法
            if (impMethod.isAnnotationPresent(WorkOnSubThread.class)) {
                // Runs on the calling binder thread; an exception thrown by the method arrives
                // wrapped in InvocationTargetException and becomes code 6.
                try {
                    Object value = impMethod.invoke(apiBundle.apiImpl, apiParameter.getParameters());
                    return new APIResult(value, 1);
                } catch (IllegalAccessException e) {
                    APILogger.error("BaseAPIService", "IllegalAccessException", e);
                    return new APIResult(null, 6);
                } catch (InvocationTargetException e) {
                    APILogger.error("BaseAPIService", "InvocationTargetException", e);
                    return new APIResult(null, 6);
                }
            }


            Object[] parameter = apiParameter.getParameters();
            Message msg = handler.obtainMessage();
            // Capacity one: handleMessage puts exactly one result per message, and take below
            // blocks this binder thread until it does, so the binder call cannot return before the
            // main thread has run the method.
            LinkedBlockingQueue resultQueue = new LinkedBlockingQueue(1);
            // 22 is the tag handleMessage switches on; both places must use the same value.
            msg.what = 22;
            msg.obj = new MethodInvokeBundle(impMethod, apiBundle.apiImpl, parameter, resultQueue);
            handler.sendMessage(msg);

            InternalResult internalResult = null;
            try {
                // If interrupted, internalResult stays null and the call falls through to code 6.
                internalResult = (InternalResult) resultQueue.take();
            } catch (InterruptedException e) {
                APILogger.error("BaseAPIService", "HANDLER_INVOKE_METHOD", e);
            }

            if (internalResult != null) {
                return new APIResult(internalResult.value, internalResult.code);
            }
            return new APIResult(null, 6);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any non-annotated call arrives; onCreate runs before onBind returns
        // the binder.
        handler = new InvokeHandler();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after the process is killed.
        return START_STICKY;
    }


    /**
     * Handler 处理
     */
    private static class InvokeHandler extends Handler {

        InvokeHandler() {
            // Bound to the main looper, so non-annotated implementation methods run one at a time
            // on the main thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 22:
                    MethodInvokeBundle bundle = (MethodInvokeBundle) msg.obj;
                    Object result = null;
                    InternalResult internalResult = null;
                    // Caught failures become code 6, so the waiting binder thread still
                    // receives an entry.
                    try {
                        result = bundle.method.invoke(bundle.target, bundle.args);
                        internalResult = new InternalResult(1, result);
                    } catch (IllegalAccessException e) {
                        APILogger.error("BaseAPIService", "IllegalAccessException", e);
                        internalResult = new InternalResult(6, null);
                    } catch (InvocationTargetException e) {
                        APILogger.error("BaseAPIService", "InvocationTargetException", e);
                        internalResult = new InternalResult(6, null);
                    } catch (IllegalArgumentException e) {
                        APILogger.error("BaseAPIService", "IllegalArgumentException", e);
                        internalResult = new InternalResult(6, null);
                    }
                    try {
                        // Putting into the one-slot queue hands the result to the binder thread
                        // blocked in take.
                        bundle.resultQueue.put(internalResult);
                    } catch (InterruptedException e) {
                        APILogger.error("BaseAPIService", "HANDLER_INVOKE_METHOD", e);

                    }
                    break;
            }
        }
    }

    /**
     * Constructor order is code then value, the reverse of APIResult's constructor.
     */
    private static class InternalResult {
        Object value;
        int code;

        InternalResult(int code, Object value) {
            this.value = value;
            this.code = code;
        }
    }

    /**
     * Carries everything the main-thread handler needs to run one call and reply to the waiting
     * binder thread.
     */
    private static class MethodInvokeBundle {
        Method method;
        Object target;
        Object[] args;
        LinkedBlockingQueue<InternalResult> resultQueue;

        MethodInvokeBundle(Method method, Object target, Object[] args, LinkedBlockingQueue<InternalResult> resultQueue) {
            this.method = method;
            this.target = target;
            this.args = args;
            this.resultQueue = resultQueue;
        }
    }
}
