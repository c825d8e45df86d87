package com.dradenix.mjappstore;

public final class BuildConfig {
}
