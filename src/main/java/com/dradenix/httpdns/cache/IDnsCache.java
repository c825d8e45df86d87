/*
 * Cache contract used by MJHttpDnsSdk: save a server pack, query by domain, and clear.
 */
package com.dradenix.httpdns.cache;

import com.dradenix.httpdns.model.DnsResult;
import com.dradenix.httpdns.model.HttpDnsPack;

public interface IDnsCache {
	boolean save(HttpDnsPack httpDnsPack);
	void clear();
	DnsResult query(String domain);
}
