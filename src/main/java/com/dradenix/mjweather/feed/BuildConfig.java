package com.dradenix.mjweather.feed;

public final class BuildConfig {
}
