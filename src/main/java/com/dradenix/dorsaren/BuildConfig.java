package com.dradenix.dorsaren;

public final class BuildConfig {
}
