package com.dradenix.postcard;

public final class BuildConfig {
}
