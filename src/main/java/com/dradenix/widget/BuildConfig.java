package com.dradenix.widget;

public final class BuildConfig {
}
