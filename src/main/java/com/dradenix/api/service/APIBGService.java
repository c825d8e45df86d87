/*
 * Bound service that keeps a registry mapping an API class name to the name of the service that
 * provides it, so other processes can register, look up and remove entries through
 * IAPIManagerInterface.
 */
package com.dradenix.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dradenix.api.log.APILogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * RemoteAPI 注册服务， 后台running
 */
public class APIBGService extends Service {

    /**
     * Concurrent map because binder calls can arrive on several binder threads at once; it is
     * created in onCreate, which the platform runs before onBind hands out the binder.
     */
    private ConcurrentHashMap<String, String> remoteApis;

    private IBinder binder = new IAPIManagerInterface.Stub() {
        @Override
        public boolean unregisterRemoteAPI(String apiClassName) throws RemoteException {
            if (TextUtils.isEmpty(apiClassName)) {
                APILogger.warn("APIBGService", "unRegisterRemoteAPI apiClassName not valid");
                return false;
            }
            // True only when a non-empty service name was stored for the key; removing an absent
            // key yields null and so false.
            return !TextUtils.isEmpty(remoteApis.remove(apiClassName));
        }

        @Override
        public String getRemoteAPI(String apiClassName) throws RemoteException {
            if (TextUtils.isEmpty(apiClassName)) {
                APILogger.warn("APIBGService", "getRemoteAPI apiClassName not valid");
                return "";
            }
            // An unknown name returns null, unlike the empty string returned for an empty
            // argument.
            return remoteApis.get(apiClassName);
        }

        @Override
        public boolean registerRemoteAPI(String apiClassName, String serviceClassName) throws RemoteException {
            if (TextUtils.isEmpty(apiClassName) || TextUtils.isEmpty(serviceClassName)) {
                APILogger.warn("APIBGService", "registerRemoteAPI apiClassName or serviceClassName not valid");
                return false;
            }
            // An existing entry is overwritten, so the latest registration for a name wins.
            remoteApis.put(apiClassName, serviceClassName);
            return remoteApis.containsKey(apiClassName);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        remoteApis = new ConcurrentHashMap<>();
    }


}
