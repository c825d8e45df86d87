/*
 * Degrades a host, keeping it out of HTTPDNS, when Tools.shouldDegradeAll() is true or when a
 * non-null host set does not contain it.
 */
package com.dradenix.httpdns;

import androidx.annotation.Nullable;

import java.util.Set;

class DefaultDegradationFilter implements DegradationFilter {

	@Nullable
	private Set<String> hosts;

	DefaultDegradationFilter(@Nullable Set<String> hosts) {
		this.hosts = hosts;
	}

	@Override
	public boolean isAllowed(String host) {
		if (Tools.shouldDegradeAll()) {
			return true;
		}

		if (hosts != null && !hosts.contains(host)) {
			return true;
		}

		return false;
	}
}
