package com.dradenix.alarm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
