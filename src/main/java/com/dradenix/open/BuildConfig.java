package com.dradenix.open;

public final class BuildConfig {
}
