package com.dradenix.abtest;

public final class BuildConfig {
}
