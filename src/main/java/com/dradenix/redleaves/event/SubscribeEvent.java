/*
 * Carries a Spot and a subscribed flag, both set by the constructor and left public.
 */
package com.dradenix.redleaves.event;

import com.dradenix.http.redleaves.entity.Spot;

public class SubscribeEvent {
    public boolean subscribed;
    public Spot spot;

    public SubscribeEvent(boolean subscribed, Spot spot) {
        this.subscribed = subscribed;
        this.spot = spot;
    }
}
