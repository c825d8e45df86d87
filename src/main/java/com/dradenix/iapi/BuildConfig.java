package com.dradenix.iapi;

public final class BuildConfig {
}
