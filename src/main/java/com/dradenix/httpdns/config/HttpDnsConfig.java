/*
 * Configuration holding the domain set plus timeout and retry count, built only through Builder,
 * whose build() rejects a null or empty domain set before copying its fields into the new
 * instance.
 */
package com.dradenix.httpdns.config;

import java.util.Set;

public class HttpDnsConfig {
    private Set<String> domains;
    private int timeout;
    private int retryCount;

    public int getRetryCount() {
        return retryCount;
    }

    public Set<String> getDomains() {
        return domains;
    }

    public int getTimeout() {
        return timeout;
    }

    private HttpDnsConfig(Builder builder) {
        this.domains = builder.domains;
        this.timeout = builder.timeout;
        this.retryCount = builder.retryCount;
    }

    public static final class Builder {
        private Set<String> domains;
        /**
         * Builder has no setters for timeout or retryCount, so every built config carries 0 for
         * both.
         */
        private int timeout;
        private int retryCount;

        public HttpDnsConfig build() {
            if (domains == null || domains.size() == 0) {
                throw new IllegalArgumentException("域名列表为必填内容");
            }
            return new HttpDnsConfig(this);
        }

        public Builder setDomains(Set<String> domains) {
            // The set is stored by reference, so later changes to the caller's set show through
            // getDomains().
            this.domains = domains;
            return this;
        }

    }
}
