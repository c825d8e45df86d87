/*
 * Empty marker event class; posting it carries no data.
 */
package com.dradenix.mjweather.assshop.event;

public class AvatarSuitChangeEvent {
}
