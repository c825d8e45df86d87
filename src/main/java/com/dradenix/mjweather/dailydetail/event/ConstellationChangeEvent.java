package com.dradenix.mjweather.dailydetail.event;

/**
 * Posted when the user's chosen constellation changes, so that the daily detail pages redraw it.
 */
public class ConstellationChangeEvent {
}
