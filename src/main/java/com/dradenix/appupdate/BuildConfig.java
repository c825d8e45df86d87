package com.dradenix.appupdate;

public final class BuildConfig {
}
