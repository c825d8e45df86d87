package com.dradenix.requestcore;

public final class BuildConfig {
}
