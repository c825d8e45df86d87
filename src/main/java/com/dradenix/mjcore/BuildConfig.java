package com.dradenix.mjcore;

public final class BuildConfig {
}
