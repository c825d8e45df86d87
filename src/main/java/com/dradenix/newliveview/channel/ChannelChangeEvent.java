/*
 * Tells the live tab its channels changed, and from where: 0 from the manager screen, 1 from the
 * pop-up.
 */
package com.dradenix.newliveview.channel;

/**
 * The user's live-view channels changed; the home page reloads. from 1: the user picked them.
 */
public class ChannelChangeEvent {
    public int from;

    public ChannelChangeEvent(int from) {
        this.from = from;
    }
}
