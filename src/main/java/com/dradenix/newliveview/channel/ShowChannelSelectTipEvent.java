package com.dradenix.newliveview.channel;

/**
 * Asks the live-view tab to show its channel guide once.
 */
public class ShowChannelSelectTipEvent {
}
