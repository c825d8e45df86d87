package com.dradenix.external.broadcast;

public final class BuildConfig {
}
