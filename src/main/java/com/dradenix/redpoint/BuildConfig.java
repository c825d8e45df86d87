package com.dradenix.redpoint;

public final class BuildConfig {
}
