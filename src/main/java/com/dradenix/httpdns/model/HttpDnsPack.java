/*
 * Holds one parsed HTTPDNS answer next to its raw text, with the IPs as an array of address and
 * priority pairs.
 */
package com.dradenix.httpdns.model;

import androidx.annotation.Keep;

/**
 * One answer of the HTTPDNS server for a domain: its IPs by priority and how long they hold.
 */
@Keep
public class HttpDnsPack {
    public String rawResult;
    public String domain;
    /**
     * The network (sp) the answer was fetched on.
     */
    public String device_sp;
    /**
     * Seconds.
     */
    public long ttl;
    public IP[] dns;

    @Keep
    public static class IP {
        public String ip;
        public int priority;
    }
}
