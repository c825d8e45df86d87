package com.dradenix.api;

public final class BuildConfig {
}
