package com.dradenix.statistics;

/**
 * Marker interface with no methods, so it adds no contract for implementers.
 */
public interface IEVENT_TAG {
}
