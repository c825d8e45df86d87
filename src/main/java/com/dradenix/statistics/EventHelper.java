/*
 * The one method each event receiver implements to handle an EventEntity.
 */
package com.dradenix.statistics;

interface EventHelper {
    void onEvent(EventEntity eventEntity);
}
