package com.dradenix.mjweather.assshop.event;

/**
 * avatar resume
 */
public class AvatarAdCardResumeEvent {
}
