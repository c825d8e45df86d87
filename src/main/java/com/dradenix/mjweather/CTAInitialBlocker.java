/*
 * A process-wide flag pair. It starts blocked, and unblock, release or startFullInit clear the
 * block; no method sets it again. Both fields are volatile so other threads see the change at
 * once.
 */
package com.dradenix.mjweather;

/**
 * Holds back the initialisation that needs the user's consent (CTA): it stays blocked until the
 * agreement is known to be accepted (unblock/release) or the full init is started after consent.
 */
public class CTAInitialBlocker {

    private static final CTAInitialBlocker INSTANCE = new CTAInitialBlocker();

    private volatile boolean mBlocked = true;
    private volatile boolean mFullInit;

    private CTAInitialBlocker() {
    }

    public static CTAInitialBlocker getInstance() {
        return INSTANCE;
    }

    public void unblock() {
        mBlocked = false;
    }

    public void release() {
        unblock();
    }

    public void startFullInit(boolean fullInit) {
        // mFullInit is written before the block is lifted, so a thread that sees isBlocked() false
        // also sees this value.
        mFullInit = fullInit;
        unblock();
    }

    public boolean isBlocked() {
        return mBlocked;
    }

    public boolean isFullInit() {
        return mFullInit;
    }
}
