package com.dradenix.channel;

public final class R {
    private R() {
    }
}
