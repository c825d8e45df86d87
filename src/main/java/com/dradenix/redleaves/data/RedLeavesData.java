/*
 * Empty abstract base that the banner, feedback, live-view and map data classes extend.
 */
package com.dradenix.redleaves.data;

public abstract class RedLeavesData {
}
