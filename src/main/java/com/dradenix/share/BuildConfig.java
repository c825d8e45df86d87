package com.dradenix.share;

/**
 * 版本配置文件
 */
public final class BuildConfig {
}
