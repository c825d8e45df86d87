/*
 * Resolves a domain name to an HttpDnsPack; DnsServer returns null on failure.
 */
package com.dradenix.httpdns.server;

import com.dradenix.httpdns.model.HttpDnsPack;

public interface IDnsServer {
    HttpDnsPack resolve(String domain);
}
