package com.dradenix.appwidget;

public final class BuildConfig {
}
