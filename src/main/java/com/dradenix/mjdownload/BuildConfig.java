package com.dradenix.mjdownload;

public final class BuildConfig {
}
