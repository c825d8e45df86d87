package com.dradenix.tool;

public final class BuildConfig {
}
