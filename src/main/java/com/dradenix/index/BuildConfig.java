package com.dradenix.index;

public final class BuildConfig {
}
