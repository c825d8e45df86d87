package com.dradenix.mjsnowmodule;

public final class BuildConfig {
}
