package com.dradenix.newliveview;

public final class BuildConfig {
}
