package com.dradenix.notify;

public final class BuildConfig {
}
