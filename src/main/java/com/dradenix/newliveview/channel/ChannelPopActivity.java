/*
 * Reuses the whole channel manager screen and only changes the reported source of the change to 1.
 */
package com.dradenix.newliveview.channel;

/**
 * The channel chooser that opens once when a logged-in user first comes to the live tab; the
 * live tab hears its change as picked by the user (1).
 */
public class ChannelPopActivity extends ChannelMangerActivity {

    @Override
    protected int getChangeFrom() {
        return 1;
    }
}
