package com.dradenix.external;

public final class BuildConfig {
}
