/*
 * An empty class that carries no data; its type alone is the event.
 */
package com.dradenix.mjad.event;

public class WeatherBottomAdCloseEvent {

}
