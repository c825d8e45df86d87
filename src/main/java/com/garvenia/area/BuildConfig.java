package com.garvenia.area;

public final class BuildConfig {
}
