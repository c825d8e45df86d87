package com.dradenix.router;

public final class BuildConfig {
}
