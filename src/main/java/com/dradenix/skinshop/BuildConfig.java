package com.dradenix.skinshop;

public final class BuildConfig {
}
