/*
 * Package-private ILogFilter implementation with no members of its own.
 */
package com.dradenix.statistics.fliter;

class HttpUpdateFilter implements ILogFilter {
}
