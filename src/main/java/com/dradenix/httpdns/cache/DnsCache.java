/*
 * Two-level cache for HTTPDNS results: a synchronized in-memory map in front of the SQLite store.
 * Entries are keyed by DomainModel.ID of the domain and an sp value. save keys on the pack's
 * device_sp, while query keys on the current NetworkManager sp, so a change of sp points lookups
 * at a different entry. Database hits are converted to DnsResult and copied into memory.
 */
package com.dradenix.httpdns.cache;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dradenix.httpdns.model.DnsResult;
import com.dradenix.httpdns.model.DomainModel;
import com.dradenix.httpdns.model.HttpDnsPack;
import com.dradenix.httpdns.model.IpModel;
import com.dradenix.httpdns.nettype.NetworkManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DnsCache implements IDnsCache {
    private DNSCacheDatabaseHelper dbHelper = null;
    /**
     * Holds converted results under DomainModel.ID, so repeated lookups skip SQLite.
     */
    private Map<String, DnsResult> memoryCache;

    public DnsCache(Context mContext) {
        memoryCache = Collections.synchronizedMap(new HashMap<String, DnsResult>());
        dbHelper = new DNSCacheDatabaseHelper(mContext);
    }

    private DnsResult toDnsResult(DomainModel domainModel) {
        DnsResult dnsResult = new DnsResult();
        dnsResult.setTtl(domainModel.ttl);
        // Tagged DATA_BASE even when built straight from a fresh pack in save.
        dnsResult.setSource(DnsResult.SOURCE.DATA_BASE);
        dnsResult.setUpdateTime(domainModel.updateTime);

        List<InetAddress> ipList = new ArrayList<InetAddress>();
        // Sorts the model's list in place, highest priority first, because the comparator returns
        // 1 when the left priority is lower; for example, priorities 1, 5, 3 become 5, 3, 1.
        Collections.sort(domainModel.ipModelArr, new Comparator<IpModel>() {
            @Override
            public int compare(IpModel _l, IpModel _r) {
                return (_l.priority < _r.priority) ? 1 : -1;
            }
        });
        for (int i = 0; i < domainModel.ipModelArr.size(); i++) {
            try {
                // Entries that InetAddress.getByName rejects are skipped, so the address list can
                // be shorter than ipModelArr.
                ipList.add(InetAddress.getByName(domainModel.ipModelArr.get(i).ip));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        dnsResult.setAddressList(ipList);
        return dnsResult;
    }

    @Override
    public void clear() {
        // Only the memory map is emptied; database rows remain, so the next query reloads them.
        memoryCache.clear();
    }

    @Override
    public boolean save(HttpDnsPack httpDnsPack) {
        DomainModel domainModel = new DomainModel();
        domainModel.id = DomainModel.ID(httpDnsPack.domain, httpDnsPack.device_sp);
        domainModel.domain = httpDnsPack.domain;
        domainModel.sp = httpDnsPack.device_sp;
        // Stamped with the current time and stored as update_time; lastFailTime is reset to 0.
        domainModel.updateTime = System.currentTimeMillis();
        domainModel.lastFailTime = 0;
        domainModel.ipModelArr = new ArrayList<IpModel>();
        for (HttpDnsPack.IP dns : httpDnsPack.dns) {
            IpModel ipModel = new IpModel();
            ipModel.ip = dns.ip;
            ipModel.priority = dns.priority;
            domainModel.ipModelArr.add(ipModel);
        }
        domainModel.ttl = httpDnsPack.ttl;

        // A pack without IPs is rejected before the database or memory is touched.
        if (null == domainModel.ipModelArr || domainModel.ipModelArr.size() <= 0) {
            return false;
        }

        // Writes the database first; the memory entry is then replaced whatever saveDomain
        // returns.
        dbHelper.saveDomain(domainModel);
        memoryCache.put(domainModel.id, toDnsResult(domainModel));

        return true;
    }

    @Override
    @Nullable
    public DnsResult query(String domain) {
        // The key uses the current network's sp, so an entry is found only if it matches the
        // device_sp saved with the result.
        String id = DomainModel.ID(domain, NetworkManager.getInstance().getSp());
        if (null != memoryCache.get(id)) {
            return memoryCache.get(id);
        }
        DomainModel domainModel = null;
        // A domain row with no IPs counts as a miss and is not cached in memory.
        if (null != (domainModel = dbHelper.queryDomain(id))
                && null != domainModel.ipModelArr && domainModel.ipModelArr.size() > 0) {
            DnsResult dnsResult = toDnsResult(domainModel);
            memoryCache.put(id, dnsResult);
            return dnsResult;
        }
        return null;
    }
}
