package com.dradenix.opevent;

public final class BuildConfig {
}
