/*
 * OkHttp Dns that returns HTTPDNS addresses from MJHttpDnsSdk for enabled hosts. It falls back to
 * Dns.SYSTEM when the host is degraded, nothing usable is cached, or resolution throws.
 */
package com.dradenix.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class MjHttpDns implements Dns {

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {

        if (!MJHttpDnsSdk.getInstance().isHttpDnsEnabled(host)) {
            return Dns.SYSTEM.lookup(host);
        }

        try {
            List<InetAddress> addressList =
                    MJHttpDnsSdk.getInstance().resolve(host, true);
            if (addressList == null || addressList.size() == 0) {
                return Dns.SYSTEM.lookup(host);
            }
            return addressList;
        } catch (Exception e) {
            return Dns.SYSTEM.lookup(host);
        }
    }

}
