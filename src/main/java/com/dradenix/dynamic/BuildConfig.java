package com.dradenix.dynamic;

public final class BuildConfig {
}
