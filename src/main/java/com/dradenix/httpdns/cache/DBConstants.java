/*
 * Names the SQLite database and its two tables: domain rows keyed by domain_id, and ip rows linked
 * back to them through the same domain_id column.
 */
package com.dradenix.httpdns.cache;

interface DBConstants {

	String DB_NAME = "mj_http_dns.db";

	int DB_VERSION = 1;

	String DOMAIN_TABLE_NAME = "domain";

	String DOMAIN_ID_COL = "domain_id";

	String DOMAIN_COL = "domain";

	String DOMAIN_SP_COL = "sp";

	String DOMAIN_TTL_COL = "ttl";

	String DOMAIN_LAST_FAIL_TIME_COL = "last_fail_time";

	/**
	 * 最后一次更新时间，用来判断TTl是否过期
	 */
	String DOMAIN_UPDATE_TIME_COL = "update_time";

	String IP_TABLE_NAME = "ip";

	String IP_COL = "ip";

	String IP_ID_COL = "id";

	String IP_PRIORITY_COL = "priority";
}
