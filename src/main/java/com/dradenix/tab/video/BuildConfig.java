package com.dradenix.tab.video;

public final class BuildConfig {
}
