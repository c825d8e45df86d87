package com.dradenix.novice;

public final class BuildConfig {
}
