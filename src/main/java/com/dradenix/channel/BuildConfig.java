package com.dradenix.channel;

public final class BuildConfig {
}
