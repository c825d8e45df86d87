/*
 * Registers IAPI implementations and finds them across the processes of one app through bound
 * Android services. A registering process stores its implementation in BundleHolder along with its
 * pid. It then tells a main service, bound through APIBGService, which service class hosts that
 * interface; registrations made before that service connects are queued and replayed once it does.
 * A caller uses a local instance when one was registered in its own pid. Otherwise it asks the
 * main service for the hosting service name, binds that service and receives a dynamic proxy
 * backed by APInvokeHandler. All state is static and guarded by the APIManager class lock; binder
 * deaths trigger at most two rebinds per counter.
 */
package com.dradenix.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.api.actions.Action;
import com.dradenix.api.actions.RegisterAction;
import com.dradenix.api.entity.APIBundle;
import com.dradenix.api.handler.APInvokeHandler;
import com.dradenix.api.log.APILogger;
import com.dradenix.api.service.APIBGService;
import com.dradenix.api.service.IAPIManagerInterface;
import com.dradenix.api.service.IAPInterface;
import com.dradenix.api.util.BundleHolder;
import com.dradenix.api.util.TypeUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**描述：api管理器
 */
public class APIManager {
    /**
     * When true, registerAPI checks each implementation against its interface with
     * TypeUtil.checkApiImpl; init overwrites this value.
     */
    public static boolean debugMode = false;

    /**
     * Set by init; null means not initialized, which ensureInitialized turns into an
     * IllegalStateException.
     */
    private static Context context;
    /**
     * Cached binders of remote API services, keyed by service class name; filled on connect and
     * removed on disconnect or binder death.
     */
    private static final ConcurrentHashMap<String, IAPInterface> remoteServices = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, ServiceConnection> remoteConnections = new ConcurrentHashMap<>();
    /**
     * Registrations made while no main service stub is present; they are drained in order when it
     * connects. ArrayDeque is not thread-safe, so every access here happens under the class lock.
     */
    private static ArrayDeque<Action> pendingActions = new ArrayDeque<>(5);
    private static IAPIManagerInterface mainService;
    /**
     * True from a successful bindService call until a connect or disconnect callback, so
     * bindMainService does not start a second bind meanwhile.
     */
    private static boolean mainServiceBinding = false;
    /**
     * Service class name given to init; it is sent with each registration so the main service can
     * map the interface to this host service.
     */
    private static String serviceClassName;
    /**
     * Maps interface names to service names for notifyNotFound, which returns false while this map
     * is empty.
     */
    private static final ConcurrentHashMap<String, String> serviceNames = new ConcurrentHashMap<>();

    /**
     * Its one retry counter lives as long as this connection object, so across the whole process
     * only two death-triggered rebinds happen: the first two deaths rebind and the third does not.
     */
    private static ServiceConnection mainServiceConnection = new ServiceConnection() {
        private AtomicInteger retryCount = new AtomicInteger(0);
        private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                APILogger.info("APIManager", "MainService binderDied retryTimes" + retryCount);
                // Detaches this recipient from the dead binder before a rebind replaces
                // mainService.
                if (mainService != null) {
                    try {
                        mainService.asBinder().unlinkToDeath(this, 0);
                    } catch (Throwable throwable) {
                        APILogger.error("APIManager", throwable);
                    }
                }
                // addAndGet counts this death: attempts 1 and 2 rebind, attempt 3 stops.
                int attempts = retryCount.addAndGet(1);
                if (attempts < 3) {
                    APILogger.info("APIManager", "MainService binderDied try reconnect, retryTimes" + retryCount);
                    bindMainService();
                }
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            APILogger.info("APIManager", "MainService onServiceConnected :" + name);
            try {
                // Linked before the stub is published, so a later death reaches the recipient; a
                // failed link is only logged and the connection is still used.
                service.linkToDeath(deathRecipient, 0);
            } catch (Throwable throwable) {
                APILogger.error("APIManager", throwable);
            }
            // Clearing the flag, publishing the stub and draining the queue under the class lock
            // keeps register from enqueuing meanwhile; each drained registerAPI call now finds
            // mainService set.
            synchronized (APIManager.class) {
                mainServiceBinding = false;
                mainService = IAPIManagerInterface.Stub.asInterface(service);
                if (mainService != null) {
                    runPendingActions();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            APILogger.info("APIManager", "MainService onServiceDisconnected :" + name);
            synchronized (APIManager.class) {
                // Clearing both fields makes the next bindMainService call start a fresh bind.
                mainServiceBinding = false;
                mainService = null;
            }
        }
    };

    private static void runPendingActions() {
        drainActionQueue();
    }

    /**
     * Listeners consulted by notifyNotFound, which also runs on background threads.
     */
    private static List<APINotFoundListener> notFoundListeners = new ArrayList<>();
    private static List<APIManagerInitListener> initListeners = new ArrayList<>();

    /**
     * Returns false when serviceNames is empty, when no listener exists or when no name is mapped
     * for the interface. Otherwise every non-null listener is called, even after one returns true,
     * because results are combined with |=. The result is true if any listener returned true.
     */
    static boolean notifyNotFound(@NonNull Class<? extends IAPI> clazz) {
        synchronized (APIManager.class) {
            if (serviceNames.isEmpty()) {
                return false;
            }
        }
        if (notFoundListeners != null && !notFoundListeners.isEmpty()) {
            String serviceName = "";
            synchronized (APIManager.class) {
                serviceName = serviceNames.get(clazz.getName());
            }
            boolean ret = false;
            if (!TextUtils.isEmpty(serviceName)) {
                for (APINotFoundListener listener : notFoundListeners) {
                    if (listener != null) {
                        ret |= listener.onNotFound(clazz, serviceName);
                    }
                }
            }
            return ret;
        }
        return false;
    }

    /**
     * 异步获取API，同时检查API完整性
     */
    private static <T extends IAPI> void asyncGetAPI(Class<T> apiClazz, APIListener<T> listener) {
        // Runs on a new thread, and the listener is called back on that thread. If a not-found
        // listener reports that it handled the lookup, the local bundle is checked again.
        // Otherwise fetchAPI retries once with notifiedOnce true, so that pass ends in an error
        // rather than looping; if no listener handled it, the caller gets error 5.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean notfound = notifyNotFound(apiClazz);
                if (notfound) {
                    APIBundle instance = null;
                    synchronized (APIManager.class) {
                        instance = BundleHolder.getBundle(apiClazz);
                    }
                    if (instance != null && android.os.Process.myPid() == instance.pid) {
                        if (listener != null) {
                            listener.onSuccess((T) instance.apiImpl);
                        }
                    } else {
                        fetchAPI(apiClazz, listener, true);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(5);
                    }
                }
            }
        }).start();
    }

    /**
     * Guard for entry points that use context.
     */
    private static void ensureInitialized() {
        if(context == null) {
            throw new IllegalStateException("Should call APIManager.init(ApplicationContext) to init first");
        }
    }

    /**
     * Binds APIBGService in this app's package when there is no stub and no bind in flight, or
     * when the current stub's binder is dead or fails a ping. The method is synchronized, so
     * concurrent callers cannot start two binds. The bindService result becomes the in-flight
     * flag, so a refused bind leaves it false and a later call tries again.
     */
    private static synchronized void bindMainService() {
        if ((mainService == null && !mainServiceBinding)
                || (mainService != null && (!mainService.asBinder().isBinderAlive() || !mainService.asBinder().pingBinder()))) {
            APILogger.info("APIManager", "checkMainProcess main service need bind main service");
            if(context == null) {
                APILogger.info("APIManager", "checkMainProcess main service need bind main service but no context");
                return;
            }

            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), APIBGService.class.getName()));
                mainServiceBinding = context.bindService(intent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable throwable) {
                mainServiceBinding = false;
                APILogger.error("APIManager", "bindService main service failed", throwable);
            }
        }
    }

    /**
     * Binds the named service in this app's package and returns whether binding started; an empty
     * name returns false with no callback. context is used directly, so init must have run.
     */
    private static boolean bindRemoteService(String serviceName, RemoteServiceConn connection) {
        if(TextUtils.isEmpty(serviceName)) {
            return false;
        }

        boolean ret = false;
        try {
            Intent intent = new Intent();
            ComponentName component = new ComponentName(context.getPackageName(), serviceName);
            intent.setComponent(component);
            ret = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable throwable) {
            APILogger.error("APIManager", "connectRemoteService:" + serviceName + " failed", throwable);
        }

        if(!ret) {
            // reconnect attempts are made without a listener
            APIListener listener = connection.listenerRef != null ? (APIListener) connection.listenerRef.get() : null;
            if(listener != null) {
                listener.onError(4);
            }
            context.unbindService(connection);
        }

        return ret;
    }

    /**
     * Stores the implementation with this process id, then records the mapping from interface to
     * serviceClassName in the main service. It returns the main service's answer, or false when no
     * stub is present or the call throws; the local bundle stays stored either way.
     */
    private static boolean registerAPI(Class<? extends IAPI> clazz, IAPI api) {
        ensureInitialized();
        bindMainService();
        if(debugMode) {
            TypeUtil.checkApiImpl(clazz, api);
        }
        synchronized (APIManager.class) {
            BundleHolder.putBundle(clazz, new APIBundle(api, android.os.Process.myPid()));
        }
        return registerInMainProcess(clazz, serviceClassName);
    }

    /**
     * Polls until the queue is empty: actions of type 3 are cast to RegisterAction and registered,
     * and any other type is dropped.
     */
    private static void drainActionQueue() {
        while(true) {
            Action action = pendingActions.poll();
            if(action == null) {
                break;
            }

            switch(action.getType()) {
            case 3:
                RegisterAction registerAction = (RegisterAction) action;
                registerAPI(registerAction.apiInterface, registerAction.api);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Returns "" when the main service is not connected or the call throws; an empty or null
     * answer makes fetchAPI treat the API as unknown.
     */
    private static String queryServiceName(Class<? extends IAPI> clazz) {
        String serviceName = "";
        synchronized (APIManager.class) {
            if (mainService != null) {
                try {
                    serviceName = mainService.getRemoteAPI(clazz.getName());
                } catch (Throwable throwable) {
                    APILogger.error("APIManager", "getAPIInterfaceServiceName failed", throwable);
                }
            }
        }
        return serviceName;
    }

    /**
     * When this process registered the API, the listener is called synchronously on the caller's
     * thread. Otherwise fetchAPI resolves it remotely and calls back later, possibly on another
     * thread. A bundle whose pid differs from this process's pid is not used as a local instance.
     */
    public static <T extends IAPI> void  getAPIAsync(@NonNull Class<T> clazz, APIListener<T> listener) {
        APIBundle instance = null;
        synchronized (APIManager.class) {
            ensureInitialized();
            bindMainService();
            instance = BundleHolder.getBundle(clazz);
        }
        if (instance != null && android.os.Process.myPid() == instance.pid) {
            if (listener != null) {
                listener.onSuccess((T) instance.apiImpl);
            }
        } else {
            fetchAPI(clazz, listener, false);
        }
    }

    /**
     * Never blocks and does not require init. It returns the local implementation only when it was
     * registered in this pid; otherwise it returns null and runs notifyNotFound on a background
     * thread, discarding the result.
     */
    @Nullable
    public static synchronized <T extends IAPI> T getAPIIfReady(@NonNull final Class<T> clazz) {
        APIBundle bundle = BundleHolder.getBundle(clazz);
        if (bundle != null && android.os.Process.myPid() == bundle.pid) {
            return (T) bundle.apiImpl;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyNotFound(clazz);
            }
        }).start();
        return null;
    }

    /**
     * 接口模块初始化
     * @param debugMode 如果为true启动接口自动检测
     */
    public static synchronized void init(Context context, Class serviceClazz, boolean debugMode) {
        // Both arguments are required; a null one throws IllegalArgumentException before any state
        // changes.
        if(context == null) {
            throw new IllegalArgumentException("context can not be null");
        }

        if(serviceClazz == null) {
            throw new IllegalArgumentException("serviceClazz can not be null");
        }

        APILogger.info("APIManager", "init " + ", service:" + serviceClazz + ", debugMode:" + debugMode);

        // Keeps the application context so the static field outlives the component passed in; the
        // given context is kept only when it has no application context.
        if(context.getApplicationContext() == null) {
            APIManager.context = context;
        } else {
            APIManager.context = context.getApplicationContext();
        }

        APIManager.debugMode = debugMode;

        // This only starts a bind. Because init holds the class lock, the connect callback cannot
        // drain queued registrations until init returns, by which time serviceClassName is set.
        bindMainService();

        APIManager.serviceClassName = serviceClazz.getName();

        // Init listeners are called on every init call, under the class lock.
        if(initListeners != null && !initListeners.isEmpty()) {
            for(APIManagerInitListener listener : initListeners) {
                if (listener != null) {
                    listener.onInit();
                }
            }
        }
    }

    /**
     * With a service name, a cached binder that is alive and answers a ping is reused; otherwise a
     * new RemoteServiceConn is bound and calls back on connect. Without a name, the first pass
     * hands off to asyncGetAPI. The second pass (notifiedOnce true) reports error 2 when no main
     * service is connected, and error 3 when it is connected but names no service.
     */
    private static <T extends IAPI> void fetchAPI(Class<T> clazz, APIListener<T> listener, boolean notifiedOnce) {
        String serviceName = null;
        synchronized (APIManager.class) {
            serviceName = queryServiceName(clazz);
        }
        if(!TextUtils.isEmpty(serviceName)) {
            boolean needConnectRemoteService = true;
            IAPInterface service = null;
            synchronized (APIManager.class) {
                service = remoteServices.get(serviceName);
            }
            if (service != null && service.asBinder().isBinderAlive() && service.asBinder().pingBinder()) {
                needConnectRemoteService = false;
            }

            if (needConnectRemoteService) {
                // Starts with a retry count of 0; the listener is held only through a
                // SoftReference.
                RemoteServiceConn<T> conn = new RemoteServiceConn<T>(serviceName, clazz, 0, listener);
                bindRemoteService(serviceName, conn);
            } else if (listener != null) {
                // A fresh proxy is built on each call, and its invocations go to APInvokeHandler
                // with the cached binder.
                T api = (T) Proxy.newProxyInstance(clazz.getClassLoader(),
                        new Class[]{clazz},
                        new APInvokeHandler(clazz, service));
                listener.onSuccess(api);
            }
        } else {
            if (!notifiedOnce) {
                asyncGetAPI(clazz, listener);
            } else {
                boolean hasMainService = false;
                synchronized (APIManager.class) {
                    hasMainService = (mainService != null);
                }
                if (!hasMainService) {
                    if (listener != null) {
                        listener.onError(2);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(3);
                    }
                }
            }
        }
    }

    /**
     * Queues the registration while no main service stub exists, without checking init; otherwise
     * it registers immediately. The boolean from registerAPI is dropped, so callers cannot see
     * whether the main service accepted it.
     */
    public synchronized static void register( Class<? extends IAPI> clazz, @NonNull IAPI api) {
        if(mainService == null) {
            pendingActions.offer(new RegisterAction(clazz, api));
        } else {
            registerAPI(clazz, api);
        }
    }

    /**
     * Returns false when no stub is present or the remote call throws; the error is only logged.
     */
    private static boolean registerInMainProcess(Class<? extends IAPI> clazz, String serviceClassName) {
        synchronized (APIManager.class) {
            if (mainService != null) {
                try {
                    return mainService.registerRemoteAPI(clazz.getName(), serviceClassName);
                } catch (Throwable throwable) {
                    APILogger.error("APIManager", "registerInMainProcess failed", throwable);
                }
            }
            return false;
        }
    }

    /**
     * Only interfaces registered in this process can be unregistered. The local bundle is removed
     * only after the main service returns true. bindMainService only starts an asynchronous bind,
     * so a null mainService here returns false and keeps the bundle.
     */
    public static synchronized boolean unregister(@NonNull Class<? extends IAPI> clazz) {
        if (!BundleHolder.hasBundle(clazz)) {
            APILogger.warn("APIManager", "unRegister but no such class");
            return false;
        }
        APIManager.ensureInitialized();
        bindMainService();
        if (mainService != null) {
            try {
                boolean result = mainService.unregisterRemoteAPI(clazz.getName());
                if (result)
                    BundleHolder.removeBundle(clazz);
                return result;
            } catch (Throwable throwable) {
                APILogger.error("APIManager", "unRegister failed", throwable);
            }
        }
        return false;
    }

    /**
     * 远程服务的连接状态监控
     */
    private static class RemoteServiceConn<T extends IAPI> implements ServiceConnection {
        /**
         * Null for connections created by a reconnect, so their connect callbacks notify nobody.
         */
        private SoftReference<APIListener<T>> listenerRef = null;
        private Class apiClass;
        private String serviceName;
        /**
         * Seeded from the previous connection's count, so successive reconnects share one budget:
         * counts 1 and 2 rebind, and 3 stops.
         */
        private AtomicInteger retryCount = null;
        private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                APILogger.info("APIManager",
                        "RemoteService binderDied service:" + serviceName
                                + ", for class:" + apiClass
                                + ", retryTimes" + retryCount);
                if (TextUtils.isEmpty(serviceName)) {
                    return;
                }
                IAPInterface service = null;
                synchronized (APIManager.class) {
                    // Dropping the dead binder from the cache first makes fetchAPI bind anew
                    // instead of reusing it.
                    service = remoteServices.remove(serviceName);
                }
                if (service != null) {
                    try {
                        service.asBinder().unlinkToDeath(this, 0);
                    } catch (Throwable throwable) {
                        APILogger.error("APIManager", throwable);
                    }
                }
                int attempts = retryCount.addAndGet(1);
                if (attempts < 3) {
                    APILogger.info("APIManager",
                            "RemoteService binderDied try reconnect service:" + serviceName
                                    + ", for class:" + apiClass
                                    + ", retryTimes" + retryCount.get());
                    // The replacement connection carries the current count forward and has no
                    // listener.
                    bindRemoteService(serviceName, new RemoteServiceConn(serviceName, apiClass, retryCount.get(), null));
                }
            }
        };

        RemoteServiceConn(String serviceName, Class apiClass, int count, APIListener<T> listener) {
            this.serviceName = serviceName;
            this.apiClass = apiClass;
            if(listener != null) {
                this.listenerRef = new SoftReference<APIListener<T>>(listener);
            }
            retryCount = new AtomicInteger(count);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            APILogger.info("APIManager", "RemoteService onServiceConnected :" + name);
            IAPInterface remoteService = IAPInterface.Stub.asInterface(service);
            try {
                // Linked before caching, so a later death evicts this entry and may trigger a
                // rebind.
                service.linkToDeath(deathRecipient, 0);
            } catch (Throwable throwable) {
                APILogger.error("APIManager", throwable);
            }

            if(remoteService != null) {
                synchronized (APIManager.class) {
                    // Cached by service name, so later lookups of any interface hosted by the same
                    // service reuse this binder.
                    remoteServices.put(serviceName, remoteService);
                    remoteConnections.put(serviceName, this);
                }
                if(this.listenerRef != null) {
                    APIListener<T> listener = this.listenerRef.get();
                    if(listener != null) {
                        // The binder is checked again before the proxy is handed out; a dead or
                        // unresponsive one gives error 4.
                        if(this.apiClass != null && remoteService.asBinder().isBinderAlive() && remoteService.asBinder().pingBinder()) {
                            listener.onSuccess((T) Proxy.newProxyInstance(this.apiClass.getClassLoader(),
                                    new Class[]{this.apiClass},
                                    new APInvokeHandler(apiClass, remoteService)));
                        } else {
                            listener.onError(4);
                        }
                    }
                }
            } else {
                // A stub that cannot be created also gives error 4.
                if(this.listenerRef != null) {
                    APIListener<T> listener = this.listenerRef.get();
                    if(listener != null) {
                        listener.onError(4);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            APILogger.info("APIManager", "RemoteService onServiceDisconnected :" + name);

            synchronized (APIManager.class) {
                // After this removal the next fetchAPI call for this service binds it again.
                remoteServices.remove(serviceName);
            }
        }
    }
}
