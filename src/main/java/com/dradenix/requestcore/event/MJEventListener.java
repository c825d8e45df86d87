/*
 * OkHttp event listener that records, per request URL, the socket address of the route a call last
 * used or failed to connect to, in a map owned by the caller. Both callbacks write into the same
 * map, so a later event for the same URL overwrites an earlier one, and the key is the full URL
 * including its query.
 */
package com.dradenix.requestcore.event;

import com.dradenix.tool.log.MJLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 *
 * 将所有Call对应的url与IP地址建立关系，以便失败的时候，上报哪条链路失败了
 *
 */
public class MJEventListener extends EventListener {
    private  ConcurrentHashMap<String, String>  hostMap;
    /**
     * The map is shared with the caller and can be written from several calls on different threads
     * at once, hence ConcurrentHashMap.
     */
    public MJEventListener(ConcurrentHashMap<String, String>  hostMap){
        super();
        this.hostMap = hostMap;
    }
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // Any Throwable is caught and logged, so a bookkeeping failure never propagates into the
        // call itself.
        try {
            String url = call.request().url().toString();
            // InetSocketAddress.toString gives the host name/address:port form.
            String ip = inetSocketAddress.toString();
            hostMap.put(url,ip);
        }catch (Throwable throwable){
            MJLogger.logException("MJEventListener", throwable);
        }
    }
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        try {
            String url = call.request().url().toString();
            String ip = connection.route().socketAddress().toString();
            hostMap.put(url,ip);
        }catch (Throwable throwable){
            MJLogger.logException("MJEventListener", throwable);
        }
    }
}
