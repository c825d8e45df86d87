package com.dradenix.statistics.upload;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
