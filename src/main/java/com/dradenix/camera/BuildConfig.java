package com.dradenix.camera;

public final class BuildConfig {
}
