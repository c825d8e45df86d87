package com.dradenix.bus;

public final class BuildConfig {
}
