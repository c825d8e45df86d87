package com.dradenix.weatherprovider;

/**
 * 自动生成
 */

public final class BuildConfig {
}
