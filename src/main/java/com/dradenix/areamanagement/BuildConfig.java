package com.dradenix.areamanagement;

public final class BuildConfig {
}
