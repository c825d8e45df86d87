package com.dradenix.httpdns;

/**
 * Filters are checked in order, and the first true skips HTTPDNS for that host.
 */
interface DegradationFilter {

    /**
     * 过滤目标域名以决策是否参与 HTTPDNS
     * @param host 目标域名
     * @return true 降级（不参与 HTTPDNS）, false 参与
     */
    boolean isAllowed(String host);
}
