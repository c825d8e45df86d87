/*
 * Package-private interface with no methods; TagFilter and HttpUpdateFilter implement it.
 */
package com.dradenix.statistics.fliter;

interface ILogFilter {
}
