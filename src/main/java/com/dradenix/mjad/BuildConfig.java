package com.dradenix.mjad;

public final class BuildConfig {
}
