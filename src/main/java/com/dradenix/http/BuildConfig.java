package com.dradenix.http;

public final class BuildConfig {
}
