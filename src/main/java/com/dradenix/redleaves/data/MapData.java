/*
 * Empty subtype of RedLeavesData that adds no fields or behaviour.
 */
package com.dradenix.redleaves.data;

public class MapData extends RedLeavesData {
}
