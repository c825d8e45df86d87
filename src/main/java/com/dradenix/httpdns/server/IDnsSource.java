/*
 * Package-private fetcher of DNS answers for one domain, used by DnsServer.
 */
package com.dradenix.httpdns.server;

import com.dradenix.httpdns.model.HttpDnsPack;

interface IDnsSource {
    HttpDnsPack fetch(String domain);
}
