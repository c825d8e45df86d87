package com.dradenix.sakura;

public final class BuildConfig {
}
