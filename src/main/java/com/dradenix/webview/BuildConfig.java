package com.dradenix.webview;

public final class BuildConfig {
}
