package com.dradenix.forum;

public final class BuildConfig {
}
