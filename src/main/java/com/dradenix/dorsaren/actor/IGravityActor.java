/*
 * Contract for actors that move with device tilt readings on x and y.
 */
package com.dradenix.dorsaren.actor;

public interface IGravityActor {
    void updateTilt(double tiltX, double tiltY);
}
