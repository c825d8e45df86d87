package com.dradenix.mjweather.assshop.event;

/**
 * avatar dismiss dialog
 */
public class AvatarDismisDialogEvent {
}
