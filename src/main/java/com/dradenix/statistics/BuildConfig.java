package com.dradenix.statistics;

/**
 * 用于配置项目属性
 */
public final class BuildConfig {
}
