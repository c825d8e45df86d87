/*
 * Resolves a domain through one IDnsSource and stamps the result with NetworkManager's current
 * getSp() value at return time; a null fetch gives null.
 */
package com.dradenix.httpdns.server;

import com.dradenix.httpdns.model.HttpDnsPack;
import com.dradenix.httpdns.nettype.NetworkManager;

public class DnsServer implements IDnsServer {
    private IDnsSource source = new DnsPodFreeDns();

    @Override
    public HttpDnsPack resolve(String domain) {
        HttpDnsPack pack = source.fetch(domain);
        if (pack != null) {
            //update device_sp
            pack.device_sp = NetworkManager.getInstance().getSp();
            return pack;
        }
        return null;
    }
}
