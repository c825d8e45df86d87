package com.dradenix.credit;

public final class BuildConfig {
}
