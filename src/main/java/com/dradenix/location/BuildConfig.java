package com.dradenix.location;

public final class BuildConfig {
}
