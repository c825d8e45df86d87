package com.dradenix.mjweather.ipc;

public final class BuildConfig {
}
