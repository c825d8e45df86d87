/*
 * Empty event class, marked deprecated, that carries no data.
 */
package com.dradenix.mjad.background.event;

@Deprecated
public class WeatherBgAdLinkageEvent {
}
