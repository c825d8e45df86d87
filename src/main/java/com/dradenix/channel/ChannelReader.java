/*
 * Public final class whose private constructor blocks creating instances outside the class.
 */
package com.dradenix.channel;

public final class ChannelReader {

    private ChannelReader() {
    }
}
