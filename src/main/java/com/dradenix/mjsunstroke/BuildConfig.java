package com.dradenix.mjsunstroke;

public final class BuildConfig {
}
