/*
 * Marker interface bounding which types event wrappers may carry.
 */
package com.dradenix.bus.event;

public interface IBusEvent {
}
