/*
 * Process-wide entry point that decides for each host whether HTTPDNS applies, and serves
 * addresses from an IDnsCache that background threads refresh from an IDnsServer. init must run
 * first. Until then the cache and server are null, so resolve returns null and refreshes fetch
 * nothing. A lookup runs the degradation filters, then reads the cache. When autoFetch is set and
 * the entry is missing or due for update, it starts a refresh thread unless one is already
 * recorded for that host. Meanwhile it returns whatever usable result the cache already holds.
 */
package com.dradenix.httpdns;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dradenix.httpdns.cache.DnsCache;
import com.dradenix.httpdns.cache.IDnsCache;
import com.dradenix.httpdns.config.HttpDnsConfig;
import com.dradenix.httpdns.config.UpdateTimeConfig;
import com.dradenix.httpdns.model.DnsResult;
import com.dradenix.httpdns.model.HttpDnsPack;
import com.dradenix.httpdns.nettype.NetworkManager;
import com.dradenix.httpdns.server.DnsServer;
import com.dradenix.httpdns.server.IDnsServer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MJHttpDnsSdk {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile MJHttpDnsSdk instance;
    private IDnsCache dnsCache = null;
    private IDnsServer dnsServer = null;
    /**
     * Checked in insertion order by isDegraded; each call to init appends another default filter.
     */
    private List<DegradationFilter> degradationFilters =
            Collections.synchronizedList(new ArrayList<DegradationFilter>());
    /**
     * Hosts whose refresh thread is running; the thread removes its own entry when it finishes.
     */
    private ConcurrentHashMap<String, Thread> pendingThreads =
            new ConcurrentHashMap<String, Thread>();

    /**
     * for internal use
     */
    private MJHttpDnsSdk() {
    }

    public static MJHttpDnsSdk getInstance() {
        if (instance == null) {
            synchronized (MJHttpDnsSdk.class) {
                if (instance == null) {
                    instance = new MJHttpDnsSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context 用于获取 applicationContext 的上下文
     * @param config  公开的参数配置
     */
    public void init(Context context, HttpDnsConfig config) {
        if (context == null) {
            throw new RuntimeException("MJHttpDnsSdk init; context can not be null!!!");
        }
        // The cache and network manager outlive the caller, so they get the application context
        // rather than the one passed in.
        context = context.getApplicationContext();
        NetworkManager.init(context);
        this.dnsCache = new DnsCache(context);
        this.dnsServer = new DnsServer();
        // Only the configured domains use HTTPDNS, because DefaultDegradationFilter degrades any
        // host outside a non-null set.
        this.degradationFilters.add(new DefaultDegradationFilter(config.getDomains()));
        UpdateTimeConfig.setDurations(config.getTimeout(), config.getRetryCount());
    }

    /**
     * 判断域名是否降级（不参与 HTTPDNS）
     *
     * @param host 目标域名
     */
    private boolean isDegraded(String host) {
        boolean isDegraded = false;
        // A single filter returning true degrades the host; with no filters, no host is degraded.
        for (DegradationFilter degradationFilter : degradationFilters) {
            isDegraded = degradationFilter.isAllowed(host);
            if (isDegraded) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param host 目标域名
     * @return 解析结果
     */
    @Nullable
    public List<InetAddress> resolve(String host, boolean autoFetch) {
        if (isDegraded(host)) {
            return null;
        }

        DnsResult dnsResult = queryCache(host, autoFetch);

        if (null != dnsResult) {
            return dnsResult.getAddressList();
        }

        return null;
    }

    public boolean isHttpDnsEnabled(String host) {
        return !isDegraded(host);
    }

    private DnsResult queryCache(String host, boolean autoFetch) {
        DnsResult dnsResult = null;
        if (dnsCache != null) {
            dnsResult = dnsCache.query(host);
        }

        if (autoFetch) {
            // A missing entry and a stale one both trigger a background refresh; this call never
            // waits for it.
            if ((dnsResult != null && dnsResult.needUpdate())
                    || null == dnsResult) {
                startAsyncRefresh(host);
            }
        }
        // A stale result is still returned while it is usable; the refresh only benefits later
        // lookups.
        return dnsResult != null && dnsResult.isUseAble() ? dnsResult : null;
    }

    @WorkerThread
    private boolean fetchFromServer(String host) {
        boolean success = false;
        // The do-while(false) runs the body once; an exception from the server or the cache leaves
        // success false.
        do {
            try {
                HttpDnsPack httpDnsPack =
                        dnsServer == null ? null : dnsServer.resolve(host);
                // Success needs a non-null pack and a save the cache accepts; for example,
                // DnsCache rejects a pack with no IPs.
                success = null != httpDnsPack && dnsCache != null && dnsCache.save(httpDnsPack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
        return success;
    }

    private void startAsyncRefresh(final String host) {
        Thread pendingThread = pendingThreads.get(host);
        // No new thread is started while a refresh for this host is recorded.
        if (pendingThread == null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DnsResult dnsResult = null;
                        if (dnsCache != null) {
                            dnsResult = dnsCache.query(host);
                        }
                        // Re-reads the cache, since another refresh may have stored a fresh entry
                        // after the caller looked.
                        if (dnsResult == null || dnsResult.needUpdate()) {
                            fetchFromServer(host);
                        }
                    } finally {
                        // Removing the entry in finally lets a later lookup start a new refresh
                        // even if the fetch threw.
                        pendingThreads.remove(host);
                    }
                }
            }, "mj_http_dns");
            thread.start();
            pendingThreads.put(host, thread);
        }

    }

    /**
     * Delegates to the cache; DnsCache empties only its in-memory map, not the database.
     */
    public void clearCache() {
        if (dnsCache != null) {
            dnsCache.clear();
        }
    }
}
